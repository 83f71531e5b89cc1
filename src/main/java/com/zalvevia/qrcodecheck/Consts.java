/*
 * Holds the app-wide constants: the storage and request key strings, the two role values, the
 * server path for update packages, and the integer request codes used to match activity results.
 * All members are public static finals, so any class reads them without creating a Consts object.
 */
package com.zalvevia.qrcodecheck;

public class Consts {

    /**
     *  全局常量定义
     */
    public static final String KEY = "com.zalvevia.qrcodecheck";                //key
    public static final String ROLE_ADMIN = "role_a";        //主管
    public static final String ROLE_STAFF = "role_s";        //员工

    public static final String UPDATE_PATH = "/sizhou/qrcode/update/"; // 服务器apk下载路径
    public static final String LOGIN_TYPE = "login_type";// 登录类型
    public static final String LOGIN_NAME = "login_name";// 登录名称
    public static final String ROLE = "role";// 登录用户角色
    public static final String APP_CODE = "ework_qrcode";  // app_code
    public static final String PW = "pw";//  密码
    public static final String UN = "un"; // 用户名
    /**
     * LT holds "lt" while LOGIN_TYPE holds "login_type"; these are different keys, so use the one
     * the receiving side reads.
     */
    public static final String LT = "lt" ;// 登录类型
    public static final String TENANT = "tenant";// 租户名
    public static final String CONTENT = "content";
    public static final String EN = "en";
    public static final String PASSWORD = "password";
    public static final String USER_NAME = "user_name";
    public static final String WORK_X = "work_x";// 工作地址经度
    public static final String WORK_Y = "work_y";// 工作地址纬度
    public static final String WORK_ADDRESS = "work_address";// 工作地址名称, 员工端属性
    public static final String BEGIN_DATE = "begin_date";
    public static final String END_DATE = "end_date";
    public static final String PARAMS = "params";

    /**
     *  请求码---onActivityResult()
     */
    public static final int REQUEST_CODE_LOGIN = 0;
    public static final int REQUEST_CODE_COMMIT_DATA = 1;
    /**
     * QUERY_DATA has no REQUEST_CODE_ prefix but is used the same way; the three codes 0, 1 and 2
     * must stay distinct, or two results could not be told apart.
     */
    public static final int QUERY_DATA = 2;
}
