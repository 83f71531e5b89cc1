/*
 * Logs a staff member in with an enterprise name, a user name and a password. On creation it
 * restores credentials saved by an earlier successful login, decrypting them with DesUtil and
 * Consts.KEY. If all three exist it submits them at once; otherwise it waits for the login button,
 * which copies the trimmed inputs into the fields before calling login. login posts a JSON request
 * through the base class, and handleServerData stores the encrypted credentials and opens
 * StaffMainActivity when the server answers status "00".
 */
package com.zalvevia.qrcodecheck.main;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.loopj.android.http.RequestParams;
import com.zalvevia.qrcodecheck.Consts;
import com.zalvevia.qrcodecheck.R;
import com.zalvevia.qrcodecheck.base.HttpBaseActivity;
import com.zalvevia.qrcodecheck.http.API;
import com.zalvevia.qrcodecheck.util.ActivityUtil;
import com.zalvevia.qrcodecheck.util.DesUtil;
import com.zalvevia.qrcodecheck.util.PreferencesUtil;
import com.zalvevia.qrcodecheck.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class StaffLoginActivity extends HttpBaseActivity
        implements View.OnClickListener{
    public static final String TAG = StaffLoginActivity.class.getSimpleName();

    /**
     * Input views; the three String fields below hold the values actually sent, filled either from
     * preferences or from these views.
     */
    private EditText mEnterpriseName, mUserName, mPassword;

    private String enterpriseName,userName,password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_staff);
        initViews();
    }

    private void initViews() {
        mEnterpriseName = (EditText)findViewById(R.id.et_enterprise_name_staff);
        mUserName = (EditText)findViewById(R.id.et_mobile_staff);
        mPassword = (EditText)findViewById(R.id.et_password_staff);

        findViewById(R.id.login_staff).setOnClickListener(this);

        try {
            String tempEnName = PreferencesUtil.getString(Consts.EN,null);
            String tempName = PreferencesUtil.getString(Consts.UN,null);
            String temppwd = PreferencesUtil.getString(Consts.PW,null);

            // Auto-login happens only when all three values are stored; StaffMainActivity's logout
            // sets them to null, which skips this branch.
            if(!(tempEnName == null || tempName ==null || temppwd == null) ){
                // If any decryption throws, control jumps to the catch before any setText, so the
                // inputs stay blank for manual entry.
                enterpriseName = DesUtil.decrypt(tempEnName, Consts.KEY);
                userName = DesUtil.decrypt(tempName, Consts.KEY);
                password = DesUtil.decrypt(temppwd, Consts.KEY);

                mEnterpriseName.setText(enterpriseName);
                mUserName.setText(userName);
                mPassword.setText(password);

                // Called from onCreate, so a remembered user is sent to the server without
                // touching the button.
                login();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void login() {
        // TextUtils.isEmpty is true for both null and "", so a field never filled also triggers
        // the toast and no request is sent.
        if(TextUtils.isEmpty(enterpriseName) || TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)){
            ToastUtil.showToast(StaffLoginActivity.this, "以上信息均不能为空!");
        }else {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(Consts.TENANT,enterpriseName);
                jsonObject.put(Consts.LOGIN_NAME,userName);
                jsonObject.put(Consts.PASSWORD,password);
                jsonObject.put(Consts.LOGIN_TYPE,0);

                RequestParams params = new RequestParams();
                // The whole JSON object, including login type 0, is sent as one string under the
                // Consts.PARAMS form field.
                params.put(Consts.PARAMS,jsonObject.toString());
                // The matching reply is handled in handleServerData under REQUEST_CODE_LOGIN.
                postToServer(API.LOGIN_URL, params, Consts.REQUEST_CODE_LOGIN, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.login_staff:
                // Trimming here means surrounding spaces are neither sent nor saved.
                enterpriseName = mEnterpriseName.getText().toString().trim();
                userName = mUserName.getText().toString().trim();
                password = mPassword.getText().toString().trim();
                login();
                break;
            default:
                break;
        }
    }

    @Override
    public void handleServerData(JSONObject jsonObject, String classSimpleName,
                                 Boolean isSuccess, int requestCode) {
        if (isSuccess) {
            switch (requestCode) {
                case Consts.REQUEST_CODE_LOGIN:
                    try {
                        // Only status_code "00" counts as success; any other code shows the
                        // server's message and keeps the user on this screen.
                        if (jsonObject.getString("status_code").equals("00")) {
                            // Credentials are saved, encrypted, only after a success, so the next
                            // launch auto-logs in with values the server accepted.
                            PreferencesUtil.setValue(Consts.EN,DesUtil.encrypt(enterpriseName, Consts.KEY));
                            PreferencesUtil.setValue(Consts.UN,DesUtil.encrypt(userName, Consts.KEY));
                            PreferencesUtil.setValue(Consts.PW,DesUtil.encrypt(password, Consts.KEY));
                            ActivityUtil.toNewActivity(this, StaffMainActivity.class);
                            finish();
                        } else {
                            ToastUtil.showToast(this,jsonObject.getString("message"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        } else {
            // Request failures go to the base class's handleException with the exception's simple
            // class name.
            handleException(classSimpleName);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("StaffLoginActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("StaffLoginActivity");
        MobclickAgent.onPause(this);
    }
}
