/*
 * Gates app startup: it shows the installed version, waits two seconds, then either stops on a
 * no-network dialog or asks the server whether an update exists. When no update is offered, or an
 * optional update is dismissed, isAutologin picks the next screen from the role saved in
 * preferences and closes the splash. A forced update that is cancelled, or a failed update
 * request, closes the screen instead. isForceUpdate is written in onSuccess and read later by the
 * cancel callback, so the dialog's outcome follows the latest server reply.
 */
package com.zalvevia.qrcodecheck.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.zalvevia.qrcodecheck.Consts;
import com.zalvevia.qrcodecheck.R;
import com.zalvevia.qrcodecheck.base.HttpBaseActivity;
import com.zalvevia.qrcodecheck.http.API;
import com.zalvevia.qrcodecheck.http.ClientUtil;
import com.zalvevia.qrcodecheck.http.HandleException;
import com.zalvevia.qrcodecheck.util.ActivityUtil;
import com.zalvevia.qrcodecheck.util.LogUtil;
import com.zalvevia.qrcodecheck.util.NetUtil;
import com.zalvevia.qrcodecheck.util.PreferencesUtil;
import com.zalvevia.qrcodecheck.util.UpdateManager;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends HttpBaseActivity {

    /**
     * Created in onCreate before the delayed check runs; hasUpdate relies on it for the current
     * version code and for the notice dialog.
     */
    private UpdateManager mUpdateManager = null;
    /**
     * Set from the server's force_update field and read again when the update dialog is cancelled.
     */
    private boolean isForceUpdate = false;
    private TextView mVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        MobclickAgent.setDebugMode( true );
        MobclickAgent.updateOnlineConfig( this );

        mUpdateManager = new UpdateManager(SplashActivity.this);
        mVersion = (TextView)findViewById(R.id.tv_splash_version);
        // If the package lookup fails, getVersionName returns null and string concatenation shows
        // the label as "版本:Vnull".
        mVersion.setText("版本:V"+getVersionName());

        // The Handler is built on the main thread, so the check runs there two seconds later and
        // may show dialogs directly.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // The user may have left the splash during the wait.
                if (isFinishing()) {
                    return;
                }
                // Without a connection no request is sent, and both dialog buttons finish the
                // splash, so startup goes no further until the app is opened again.
                if (!NetUtil.isNetworkAvailable(SplashActivity.this)) {
                    new AlertDialog.Builder(SplashActivity.this)
                            .setIcon(android.R.drawable.ic_dialog_info)
                            .setTitle("提示")
                            .setMessage("貌似网络开小差了...")
                            .setPositiveButton(
                                    "退出应用",
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            dialog.dismiss();
                                            SplashActivity.this.finish();
                                        }
                                    })
                            .setNegativeButton(
                                    "设置网络",
                                    new DialogInterface.OnClickListener() {

                                        @SuppressWarnings("deprecation")
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            dialog.dismiss();
                                            // Opens the system network settings and then finishes,
                                            // so returning from settings does not resume this
                                            // screen.
                                            NetUtil.goWirelessSettings(SplashActivity.this);
                                            SplashActivity.this.finish();
                                        }
                                    }).create().show();
                } else {
                    hasUpdate();
                }
            }
        }, 2000);
    }

    private void hasUpdate() {
        // Sends the installed version code from UpdateManager together with the app code, so the
        // server can decide whether a newer build exists.
        String url = API.UPDATE_APP_URL(mUpdateManager.getVersionCode(), Consts.APP_CODE);
        LogUtil.showLog("======url======", url);

        ClientUtil.get(url, new JsonHttpResponseHandler() {

            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // A reply without download_url means no update is offered, so startup continues
                // straight to the role-based routing.
                if (!response.has("download_url")) {
                    isAutologin();
                } else {
                    try {
                        final String download_url = response.getString("download_url");
                        // getString throws JSONException if force_update is absent; the catch
                        // below only logs it, leaving the splash on screen.
                        final String force_update = response.getString("force_update");

                        // Only the exact string "0" makes the update optional; for example "1", ""
                        // or "true" all force it.
                        if(force_update.equals("0")){
                            isForceUpdate = false;
                        }else {
                            isForceUpdate = true;
                        }

                        // The dialog gets the download URL, the app name and a storage folder
                        // path; the listener decides what happens when the user declines.
                        mUpdateManager.showNoticeDialog(isForceUpdate,download_url,
                                getResources().getString(R.string.app_name),"/examplevendor/qrcode/update/",
                                new UpdateManager.onCancelListener() {
                                    @Override
                                    public void onCancel() {
                                        // A declined forced update ends the screen instead of
                                        // continuing to login.
                                        if (isForceUpdate){
                                            finish();
                                        }else {
                                            isAutologin();
                                        }
                                    }
                                });

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable throwable) {
                super.onFailure(statusCode, headers, responseBody, throwable);
                // Only the exception's simple class name is passed on, and HandleException uses it
                // for the tip it shows; the tip's click callback finishes the splash.
                String classSimpleName = throwable.getClass().getSimpleName();

                HandleException.showTipDialog(SplashActivity.this, classSimpleName, new HandleException.OnclickListener() {
                    @Override
                    public void onClick(int errorStatusCode) {
                        finish();
                    }
                });
            }
        });
    }

    /**
     * Routes by the role saved in preferences: no role goes to SelectRoleActivity, the staff role
     * to StaffLoginActivity and the admin role to AdminLoginActivity.
     */
    private void isAutologin() {
        String role = PreferencesUtil.getString(Consts.ROLE,null);
        if(role == null){
            ActivityUtil.toNewActivity(this,SelectRoleActivity.class);
        }else {
            if (role.equals(Consts.ROLE_STAFF)){
                ActivityUtil.toNewActivity(this,StaffLoginActivity.class);
            }else if(role.equals(Consts.ROLE_ADMIN)){
                ActivityUtil.toNewActivity(this,AdminLoginActivity.class);
            }
        }
        // Finishing here removes the splash, so Back from the next screen does not return to it.
        finish();
    }

    /**
     * 取得当前版本的版本号
     *
     * @return 当前应用的版本号
     */
    private String getVersionName(){
        String versionName = null;
        try {
            // Flags 0 asks only for basic package info, which already holds versionName; on
            // NameNotFoundException the method returns null.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = packageInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace(System.err);
        }

        return versionName;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports page start and session resume to MobclickAgent; onPause reports the matching end
        // under the same page name.
        MobclickAgent.onPageStart("SplashActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SplashActivity");
        MobclickAgent.onPause(this);
    }
}
