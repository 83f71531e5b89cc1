/*
 * Shows the about screen. onCreate sets its back button to close the screen and writes the
 * package's version name into the version text. onResume and onPause report this page's start and
 * end to the analytics SDK in matching pairs.
 */
package com.zalvevia.qrcodecheck.main;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalvevia.qrcodecheck.R;
import com.zalvevia.qrcodecheck.base.HttpBaseActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 关于: shows the version name as the splash does.
 */
public class AboutActivity extends HttpBaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        findViewById(R.id.about_back).setOnClickListener(this);
        TextView version = (TextView) findViewById(R.id.tv_about_version);
        try {
            // The text is 版本:V followed by versionName, so versionName 1.0 gives 版本:V1.0. If the
            // lookup fails, the view keeps its layout text.
            version.setText("版本:V" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace(System.err);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.about_back) {
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("AboutActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("AboutActivity");
        MobclickAgent.onPause(this);
    }
}
