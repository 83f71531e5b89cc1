/*
 * Lets the user pick a role with one of two buttons. Each button stores its role value under the
 * role preference key, opens the matching login screen and closes this one. onResume and onPause
 * bracket the page for the analytics SDK.
 */
package com.zalvevia.qrcodecheck.main;

import android.os.Bundle;
import android.view.View;

import com.zalvevia.qrcodecheck.Consts;
import com.zalvevia.qrcodecheck.R;
import com.zalvevia.qrcodecheck.base.HttpBaseActivity;
import com.zalvevia.qrcodecheck.util.ActivityUtil;
import com.zalvevia.qrcodecheck.util.PreferencesUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 选择角色: saves the role that SplashActivity reads at the next start and opens its login.
 */
public class SelectRoleActivity extends HttpBaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_role);
        findViewById(R.id.btn_iamadmin).setOnClickListener(this);
        findViewById(R.id.btn_iamstaff).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_iamadmin:
                // The admin button pairs ROLE_ADMIN with the admin login, and the staff button
                // pairs ROLE_STAFF with the staff login. Calling finish() after starting the login
                // keeps back from returning to this choice.
                PreferencesUtil.setValue(Consts.ROLE, Consts.ROLE_ADMIN);
                ActivityUtil.toNewActivity(this, AdminLoginActivity.class);
                finish();
                break;
            case R.id.btn_iamstaff:
                PreferencesUtil.setValue(Consts.ROLE, Consts.ROLE_STAFF);
                ActivityUtil.toNewActivity(this, StaffLoginActivity.class);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page name must match the one passed in onPause so the analytics SDK can pair start
        // and end.
        MobclickAgent.onPageStart("SelectRoleActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SelectRoleActivity");
        MobclickAgent.onPause(this);
    }
}
