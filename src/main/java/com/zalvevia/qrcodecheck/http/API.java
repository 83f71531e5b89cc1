/*
 * Defines the server endpoints as strings, with the base address and update host taken from system
 * properties when set.
 */
package com.zalvevia.qrcodecheck.http;

public class API {
	//BASE
	public static String HTTP_BASE_URL = System.getProperty("qrcodecheck.base_url", "http://ework.vendor.example/");
	//APP升级路径
	public static String UPDATE_APP_URL(int version,String appcode){
		return System.getProperty("qrcodecheck.update_host", "http://www.vendor.example") + "/bms/index.php/api/updated?version="+version+"&app="+appcode;
			
	}
	//验证登陆地址
	public static String LOGIN_URL = HTTP_BASE_URL+"user/login.json";
	//考勤打卡地址
	public static String CHECK_URL = HTTP_BASE_URL+"code/work/add.json";
	//管理考勤打卡地址
	public static String CHECK_URL_STAFF = HTTP_BASE_URL+"code/work/add2.json";
	//查询当日打卡信息
	public static String QUERY_CHECK_URL = HTTP_BASE_URL+"common/work_point_data/true.json";
	//提交意见反馈地址
	public static String COMMIT_FEEDBACK_URL = HTTP_BASE_URL+"api/addidea.json";
}
