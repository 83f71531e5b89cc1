/*
 * Runs the administrator login screen. The user picks department administrator, which also needs
 * an enterprise name, or administrator, then submits credentials as one JSON parameter to the
 * login endpoint. On start it reads saved encrypted values and, if they are present, fills the
 * form and logs in automatically. A successful reply stores the credentials encrypted and opens
 * the admin main screen; failures go to the inherited exception handling. The selected type is
 * mirrored in the static QRApp.isAdmin.
 */
package com.zalvevia.qrcodecheck.main;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.loopj.android.http.RequestParams;
import com.zalvevia.qrcodecheck.Consts;
import com.zalvevia.qrcodecheck.QRApp;
import com.zalvevia.qrcodecheck.R;
import com.zalvevia.qrcodecheck.base.HttpBaseActivity;
import com.zalvevia.qrcodecheck.http.API;
import com.zalvevia.qrcodecheck.util.ActivityUtil;
import com.zalvevia.qrcodecheck.util.DesUtil;
import com.zalvevia.qrcodecheck.util.PreferencesUtil;
import com.zalvevia.qrcodecheck.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * 该Activity作用:登陆界面
 */
public class AdminLoginActivity extends HttpBaseActivity implements View.OnClickListener{

	public static final String TAG = AdminLoginActivity.class.getSimpleName();
	/** 登陆使用的用户名 */
	private String userName;
	/** 密码*/
	private String password;
	/** 单位名称*/
	private String enterpriseName;
	/** 用户名编辑框 */
	private EditText mUserName;
	/** 密码编辑框 */
	private EditText mPassword;
	/** 单位名称编辑框 */
	private EditText mEnterpriseName;
	/** 部门管理员按钮*/
	private RadioButton mDepartAdmin;
    /** 管理员按钮 */
    private RadioButton mAdmin;
	/**1:管理员 , 0:部门管理员*/
	private int loginType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_admin);
		initViews();
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		mEnterpriseName = (EditText) findViewById(R.id.et_enterprise_name);
		mUserName = (EditText)findViewById(R.id.et_username);
		mPassword = (EditText)findViewById(R.id.et_password);
		findViewById(R.id.login).setOnClickListener(this);
        mDepartAdmin= (RadioButton) findViewById(R.id.department_admin);
        mDepartAdmin.setOnClickListener(this);
        mAdmin= (RadioButton) findViewById(R.id.admin);
        mAdmin.setOnClickListener(this);
		try {
			// These values are written only after a successful login; null means nothing is saved,
			// so the screen waits for input.
			String logintype = PreferencesUtil.getString(Consts.LT,null);
			if(logintype !=null){
				// Any stored value other than 0 takes the administrator branch below; a decrypt or
				// parse failure jumps to the catch, leaving the form partly filled and no request
				// sent.
				loginType = Integer.parseInt(DesUtil.decrypt(logintype,"DES_KEY_PLACEHOLDER"));
				
				if(loginType == 0){
					enterpriseName = DesUtil.decrypt(PreferencesUtil.getString(Consts.EN),"DES_KEY_PLACEHOLDER");
					mEnterpriseName.setVisibility(View.VISIBLE);
					mEnterpriseName.setText(enterpriseName);
					QRApp.isAdmin = false;
					mDepartAdmin.setChecked(true);
				}else{
					QRApp.isAdmin = true;
					mEnterpriseName.setVisibility(View.INVISIBLE);
					mAdmin.setChecked(true);
				}
				userName = DesUtil.decrypt(PreferencesUtil.getString(Consts.UN),"DES_KEY_PLACEHOLDER");
				mUserName.setText(userName);
				password = DesUtil.decrypt(PreferencesUtil.getString(Consts.PW),"DES_KEY_PLACEHOLDER");
				mPassword.setText(password);
				// Auto-login uses the restored fields directly, so login() validates them like
				// typed input.
				login();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 登陆
	 */
	private void login() {
		//请求参数校验
		if(loginType == 0){
			if(TextUtils.isEmpty(enterpriseName) || TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)){
				ToastUtil.showToast(this, "以上信息均不能为空!");
				return;
			}
		}else if(loginType == 1){
			if(TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)){
				ToastUtil.showToast(this, "以上信息均不能为空!");
				return;
			}
		}
		try {
			//登陆参数
			JSONObject jsonObject = new JSONObject();
			// The tenant key is sent only for department administrators, so an enterprise name
			// left in the field is ignored for administrators.
			if(loginType == 0){
				jsonObject.put(Consts.TENANT, enterpriseName);
			}
			jsonObject.put(Consts.LOGIN_NAME, userName);
			jsonObject.put(Consts.PASSWORD, password);
			jsonObject.put(Consts.LOGIN_TYPE, loginType);
			RequestParams params = new RequestParams();
			// The whole JSON object travels as one form field; the request code is what
			// handleServerData switches on when the reply arrives.
			params.put(Consts.PARAMS, jsonObject.toString());
			postToServer(API.LOGIN_URL, params, Consts.REQUEST_CODE_LOGIN, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login:
			// Fields are trimmed, so input made only of spaces counts as empty in login().
			enterpriseName = mEnterpriseName.getText().toString().trim();
			userName = mUserName.getText().toString().trim();
			password = mPassword.getText().toString().trim();
			login();
			break;
          case R.id.department_admin:
            QRApp.isAdmin=false;
            loginType = 0;
            mEnterpriseName.setVisibility(View.VISIBLE);break;
          case R.id.admin:
            QRApp.isAdmin=true;
            loginType = 1;
              // INVISIBLE keeps the field's layout space, so the form doesn't shift when switching
              // roles.
              mEnterpriseName.setVisibility(View.INVISIBLE);break;
		default:
			break;
		}
	}

	@Override
	public void handleServerData(JSONObject jsonObject, String classSimpleName, Boolean isSuccess, int requestCode) {
		if(isSuccess){
			switch (requestCode) {
			case Consts.REQUEST_CODE_LOGIN://登陆
				try {
					// Only status code 00 counts as success; any other code shows the server's
					// message and keeps the user on this screen.
					if(jsonObject.getString("status_code").equals("00")){
						//保存相应信息
						PreferencesUtil.setValue(Consts.LT,DesUtil.encrypt(String.valueOf(loginType),"DES_KEY_PLACEHOLDER"));
						PreferencesUtil.setValue(Consts.UN,DesUtil.encrypt(userName,"DES_KEY_PLACEHOLDER"));
						PreferencesUtil.setValue(Consts.PW,DesUtil.encrypt(password,"DES_KEY_PLACEHOLDER"));
						// The enterprise entry is written only for department administrators, so
						// an earlier one stays when an administrator logs in.
						if(loginType == 0){
							PreferencesUtil.setValue(Consts.EN,DesUtil.encrypt(enterpriseName,"DES_KEY_PLACEHOLDER"));
						}
						//跳转到下个页面
						ActivityUtil.toNewActivity(this,AdminMainActivity.class);
						// Finishing removes the login screen, so Back from the main screen doesn't
						// return to it.
						finish();
					}else{
						ToastUtil.showToast(this,jsonObject.getString("message"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}else{
			//处理异常
			handleException(classSimpleName);
		}
	}
	/**
	 * 友盟统计
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Page start and end are paired across onResume and onPause so the analytics agent
		// measures time spent on this screen.
		MobclickAgent.onPageStart("AdminLoginActivity");
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("AdminLoginActivity");
		MobclickAgent.onPause(this);
	}
	
}
