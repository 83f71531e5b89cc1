/*
 * Runs the admin check-in screen: a camera QR reader, a ticking clock and a background location
 * feed. onCreate configures and starts the shared location client, whose listener keeps the latest
 * longitude, latitude and address in fields. A read code is sent with those fields through
 * postToServer, and handleServerData shows or speaks the reply. The isFirstScan flag and the
 * stopped preview hold off further reads until restartScan, posted 2 s after a reply or a failed
 * request build, turns both back on. A worker thread posts UPDATE_TIME each second so the handler
 * can redraw the clock on the main thread.
 */
package com.zalvevia.qrcodecheck.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClientOption;
import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.loopj.android.http.RequestParams;
import com.zalvevia.qrcodecheck.Consts;
import com.zalvevia.qrcodecheck.QRApp;
import com.zalvevia.qrcodecheck.R;
import com.zalvevia.qrcodecheck.base.HttpBaseActivity;
import com.zalvevia.qrcodecheck.http.API;
import com.zalvevia.qrcodecheck.util.ActivityUtil;
import com.zalvevia.qrcodecheck.util.DateUtil;
import com.zalvevia.qrcodecheck.util.PreferencesUtil;
import com.zalvevia.qrcodecheck.util.StringUtil;
import com.zalvevia.qrcodecheck.util.ToastUtil;
import com.zalvevia.qrcodecheck.view.MainMoreMenu;
import com.umeng.analytics.MobclickAgent;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main screen for admin check-in. The camera scans a QR code and posts it with the last location
 * fix; a live clock is shown beside the scanner.
 */
public class AdminMainActivity extends HttpBaseActivity implements
        QRCodeReaderView.OnQRCodeReadListener, View.OnClickListener,
        MainMoreMenu.OnMoreMenuItemClickListener, View.OnLongClickListener {

    /**
     * Clock formatters. Hours with minutes and seconds go to separate views, so seconds are
     * formatted apart, and Locale.CHINA keeps the output the same whatever the device locale.
     */
    private DateFormat formatHourMinute = new SimpleDateFormat("HH:mm",
            Locale.CHINA);
    private DateFormat formatSecond = new SimpleDateFormat("ss", Locale.CHINA);
    /**
     * The non-ASCII characters in the pattern are literal text placed between the numeric year,
     * month and day fields.
     */
    private DateFormat formatDate = new SimpleDateFormat("yyyy年MM月dd日",
            Locale.CHINA);
    /**
     * Read at creation and again, on the main thread, on every UPDATE_TIME message.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * A message code for the clock handler, not a delay; the worker thread sends it after each
     * 1000 ms sleep.
     */
    private static final int UPDATE_TIME = 10000;
    private TextView mCurrentHourMinute;
    private TextView mSecond;
    private TextView mWeek;
    private TextView mDate;

    private QRCodeReaderView mDecoderView;
    private TextView mResult;
    private ImageView line_image;
    private RelativeLayout mMoreMenuLayout;

    /**
     * Latest longitude, latitude and address from MyLocationListener. They are null until the
     * first fix arrives, and org.json's put removes a key whose value is null, so an early scan is
     * sent without them.
     */
    private Double work_x;
    private Double work_y;
    private String address;
    private BDLocationListener myListener = new MyLocationListener();
    /**
     * True while a read may be acted on. onQRCodeRead clears it and only restartScan sets it
     * again, so repeated callbacks for the same code produce one request.
     */
    private boolean isFirstScan = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on and shows the activity over the lock screen, so the scanner can stay
        // running unattended.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setContentView(R.layout.activity_main_admin);
        // The options must be set and the listener registered before start(). With a 5000 ms scan
        // span, the listener refreshes work_x, work_y and address about every 5 s while the screen
        // lives.
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);// 设置定位模式
        option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度,默认值gcj02
        option.setScanSpan(5000);// 扫描间隔
        option.setIsNeedAddress(true);// 设置是否需要地址信息；默认为无地址
        option.setNeedDeviceDirect(true);
        QRApp.mLocationClient.setLocOption(option);
        QRApp.mLocationClient.registerLocationListener(myListener); // 注册监听函数
        QRApp.mLocationClient.start();
        initViews();
        initDate();
        // Sleeps 1 s, then hands the new reading and the redraw to the main thread through handler,
        // because views can only be touched there. It ends once the screen is destroyed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (!isDestroyed()) {
                    try {
                        Thread.sleep(1000);
                        handler.sendEmptyMessage(UPDATE_TIME);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Binds the scanner, result text, more-menu button and clock views. The button gets a click
     * handler for the menu and a long-click handler for logout.
     */
    private void initViews() {
        mDecoderView = (QRCodeReaderView) findViewById(R.id.qrdecoderview);
        mDecoderView.setOnQRCodeReadListener(this);
        mResult = (TextView) findViewById(R.id.qrcode_result);
        line_image = (ImageView) findViewById(R.id.red_line_image);
        mMoreMenuLayout = (RelativeLayout) findViewById(R.id.more_menu_layout);
        findViewById(R.id.bt_main_more).setOnClickListener(this);
        findViewById(R.id.bt_main_more).setOnLongClickListener(this);
        // Moves the red line on the y axis from the top of its parent (0) to the bottom (1 times
        // the parent height); x stays at 0.
        TranslateAnimation mAnimation = new TranslateAnimation(
                TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE,
                0f, TranslateAnimation.RELATIVE_TO_PARENT, 0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 1f);
        // 动画周期为2500毫秒
        mAnimation.setDuration(2500);
        // 设置重复的次数
        mAnimation.setRepeatCount(Animation.INFINITE);
        mAnimation.setRepeatMode(Animation.RESTART);
        // 线性移动
        mAnimation.setInterpolator(new LinearInterpolator());
        // 将动画作用到控件
        line_image.setAnimation(mAnimation);
        mCurrentHourMinute = (TextView) findViewById(R.id.tv_current_hour_minute);
        mSecond = (TextView) findViewById(R.id.tv_current_second);
        mWeek = (TextView) findViewById(R.id.tv_current_week);
        mDate = (TextView) findViewById(R.id.tv_current_date);
    }

    /**
     * Writes the current calendar into the four clock views. It runs once at start and then on
     * each UPDATE_TIME, after calendar has been replaced.
     */
    private void initDate() {
        mCurrentHourMinute.setText(formatHourMinute.format(calendar.getTime()));
        mSecond.setText(formatSecond.format(calendar.getTime()));
        mWeek.setText(DateUtil.getWeek(calendar));
        mDate.setText(formatDate.format(calendar.getTime()));
    }

    @Override
    public void onQRCodeRead(String text, PointF[] points) {
        // The preview is stopped before the flag check, so even a duplicate callback leaves the
        // camera paused until restartScan.
        stopPreview();
        if (isFirstScan) {
            isFirstScan = false;
            text = StringUtil.replaceBlank(text);
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(Consts.WORK_ADDRESS, address);
                jsonObject.put(Consts.WORK_X, work_x);
                jsonObject.put(Consts.WORK_Y, work_y);
                // Sends everything after "&v=", or the whole text where the marker is absent.
                int start = text.indexOf("&v=");
                // For the input ab&v=123, start is 2 and substring(5) yields 123. For 123 alone,
                // start is -1 and 123 is sent as it is.
                jsonObject.put(Consts.CONTENT, start < 0 ? text : text.substring(start + 3));
                RequestParams params = new RequestParams();
                params.put(Consts.PARAMS, jsonObject.toString());
                // handleServerData recognises the check-in reply by this request code.
                postToServer(API.CHECK_URL, params, Consts.REQUEST_CODE_COMMIT_DATA, "正在提交信息...");
            } catch (Exception e) {
                // If building the request fails, handleServerData never runs to re-arm the
                // scanner, so the restart is scheduled here after 2 s.
                e.printStackTrace();
                handler.postDelayed(restartScan, 2000);
            }
        }
    }

    @Override
    public void cameraNotFound() {
        // Without a camera the screen has no use; confirming the dialog closes it.
        new AlertDialog.Builder(this).setTitle("提示")
                .setMessage("抱歉，没有找到可用设备")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                        System.gc();
                    }
                }).create().show();
    }

    @Override
    public void QRCodeNotFoundOnCamImage() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The preview follows the activity lifecycle: it starts here and stops in onPause. Each
        // read also pauses it until restartScan. The analytics page and session calls are paired
        // with those in onPause.
        startPreview();
        MobclickAgent.onPageStart("AdminMainActivity"); // 统计页面
        MobclickAgent.onResume(this); // 统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopPreview();
        MobclickAgent.onPageEnd("AdminMainActivity"); // 统计页面
        MobclickAgent.onPause(this); // 统计时长
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration and start from onCreate. The client lives in QRApp beyond this
        // activity, so the listener is detached here.
        QRApp.mLocationClient.unRegisterLocationListener(myListener);
        QRApp.mLocationClient.stop();
    }

    /**
     * Both preview helpers go through the reader view's camera manager. onQRCodeRead, onResume,
     * onPause and restartScan all use them.
     */
    private void startPreview() {
        mDecoderView.getCameraManager().startPreview();
    }

    private void stopPreview() {
        mDecoderView.getCameraManager().stopPreview();
    }

    /**
     * Built during construction on the main thread, so handleMessage runs there and may update
     * views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_TIME:
                    // Each tick takes a fresh Calendar. Reusing the old one would leave the clock
                    // frozen at the time of creation.
                    calendar = Calendar.getInstance();
                    initDate();
                    break;
            }
        }
    };

    /**
     * Re-arms scanning by restarting the camera preview and letting the next read through. It is
     * posted with a 2000 ms delay, which leaves the last result on screen for that time.
     */
    private Runnable restartScan = new Runnable() {
        @Override
        public void run() {
            startPreview();
            isFirstScan = true;
        }
    };

    /**
     * Only the check-in request code is parsed. A failed request is passed to handleException from
     * the base class.
     */
    @Override
    public void handleServerData(JSONObject jsonObject, String classSimpleName,
                                 Boolean isSuccess, int requestCode) {
        if (isSuccess) {
            switch (requestCode) {
                case Consts.REQUEST_CODE_COMMIT_DATA:
                    try {
                        String status_code = jsonObject
                                .getString("status_code");
                        String message = jsonObject
                                .getString("message");
                        // Status 00 marks an accepted check-in: the name and time from data are
                        // shown, and the server message is spoken. Any other status shows the
                        // message as a toast and speaks it as well.
                        if (status_code.equals("00")) {
                            String user_name = jsonObject
                                    .getJSONObject("data")
                                    .getString("user_name");
                            String work_datetime = jsonObject
                                    .getJSONObject("data").getString(
                                            "work_datetime");
                            mResult.setText(user_name + "\n" + work_datetime);
                            mTts.startSpeaking(message, null);
                        } else {
                            ToastUtil.showToast(this, message);
                            mTts.startSpeaking(message, null);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        } else {
            handleException(classSimpleName);
        }
        // Reached after a success, a JSON parse failure, an unknown request code or
        // handleException alike, so scanning resumes 2 s after the reply.
        handler.postDelayed(restartScan, 2000);
    }

    @Override
    public void onBackPressed() {
        // The dialog depends on QRApp.isAdmin. An admin chooses between clearing four stored
        // preference keys before exiting and exiting directly; anyone else just confirms.
        // setCancelable(false) keeps either dialog open against the back key.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        if (QRApp.isAdmin) {
            builder.setMessage("您现在是管理员，是否注销后退出?");
            builder.setPositiveButton("消除并退出",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Each of the four keys is set to null before the screen closes.
                            PreferencesUtil.setValue(Consts.LT, null);
                            PreferencesUtil.setValue(Consts.EN, null);
                            PreferencesUtil.setValue(Consts.UN, null);
                            PreferencesUtil.setValue(Consts.PW, null);
                            finish();
                            System.gc();
                        }
                    });
            builder.setNegativeButton("直接退出",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                            System.gc();
                        }
                    });
            builder.setCancelable(false);
            builder.create();
            builder.show();
        } else {
            builder.setMessage("确定退出二维码打卡系统?");
            builder.setPositiveButton("确定",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                            System.gc();
                        }
                    });
            builder.setNegativeButton("取消", null);
            builder.setCancelable(false);
            builder.create();
            builder.show();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_main_more:
                // Opens the popup menu inside mMoreMenuLayout. Taps on its items come back through
                // onMoreMenuItemClick.
                MainMoreMenu.initMenuPop(mMoreMenuLayout, this);
                break;
        }
    }

    @Override
    public void onMoreMenuItemClick(View v) {
        switch (v.getId()) {
            case R.id.more_menu_query_data:
                ActivityUtil.toNewActivity(this, AdminQueryActivity.class);
                break;
            case R.id.more_menu_feedback:
                ActivityUtil.toNewActivity(this, FeedBackActivity.class);
                break;
            case R.id.more_menu_about:
                ActivityUtil.toNewActivity(this, AboutActivity.class);
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // A long press on the more button offers logout. Confirming clears the same four
        // preference keys as the admin exit, opens AdminLoginActivity and closes this screen.
        switch (v.getId()) {
            case R.id.bt_main_more:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("提示");
                builder.setMessage("您确定要注销重新登录么?");
                builder.setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                PreferencesUtil
                                        .setValue(Consts.LT, null);
                                PreferencesUtil.setValue(Consts.EN, null);
                                PreferencesUtil
                                        .setValue(Consts.UN, null);
                                PreferencesUtil
                                        .setValue(Consts.PW, null);
                                ActivityUtil.toNewActivity(AdminMainActivity.this,
                                        AdminLoginActivity.class);
                                finish();
                            }
                        });
                builder.setNegativeButton("取消", null);
                builder.setCancelable(false);
                builder.create();
                builder.show();
                break;
        }
        // Returning true consumes the long press, so the button's click menu does not also open.
        return true;
    }

    /**
     * Called for each fix from the location client. A null location keeps the previous values, so
     * a scan sends the last known position.
     */
    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location != null) {
                work_x = location.getLongitude();
                work_y = location.getLatitude();
                address = location.getAddrStr();
            }
        }
    }
}
