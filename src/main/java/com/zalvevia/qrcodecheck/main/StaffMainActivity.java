/*
 * Staff check-in screen: the camera scans QR codes, and each read is posted to the server together
 * with the latest location. A location client on QRApp reports fixes every five seconds into
 * address, work_x and work_y, and a background thread asks the main-thread handler to refresh the
 * clock once a second. A read stops the preview and is submitted only while isFirstScan is true.
 * handleServerData shows and speaks the result, then restartScan turns the preview back on and
 * re-arms scanning two seconds later. The more button opens a menu on click and offers logout on
 * long press.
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

public class StaffMainActivity extends HttpBaseActivity
        implements QRCodeReaderView.OnQRCodeReadListener,
        View.OnClickListener, MainMoreMenu.OnMoreMenuItemClickListener,
        View.OnLongClickListener {

    private QRCodeReaderView mDecoderView;
    private TextView mCurrentHourMinute;
    private TextView mSecond;
    private TextView mWeek;
    private TextView mDate;
    private TextView mResult;
    private ImageView line_image;

    /**
     * A fixed CHINA locale makes these patterns format the same way whatever the device locale is.
     */
    private DateFormat formatHourMinute = new SimpleDateFormat("HH:mm", Locale.CHINA);
    private DateFormat formatSecond = new SimpleDateFormat("ss", Locale.CHINA);
    private DateFormat formatDate = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);

    /**
     * Replaced with a fresh instance on every tick instead of being updated in place.
     */
    private Calendar calendar = Calendar.getInstance();

    /**
     * Registered in onCreate and unregistered in onDestroy; it is the only writer of address,
     * work_x and work_y.
     */
    private BDLocationListener myListener = new MyLocationListener();

    private String address;
    /**
     * Longitude and latitude; both stay null until the first location fix arrives.
     */
    private Double work_x, work_y;
    private String user_name = null;

    /**
     * A message code for handler, not a duration; the tick interval comes from the one-second
     * sleep in onCreate.
     */
    private final static int UPDATE_TIME = 10000;

    private RelativeLayout mMoreMenuLayout;

    //二维码是不是第一次扫描
    private boolean isFirstScan = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These flags keep the screen on and let the activity show above, and dismiss, the
        // keyguard.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setContentView(R.layout.activity_main_staff);

        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);//设置定位模式
        option.setCoorType("bd09ll");//设置返回的定位结果坐标系
        // A new fix is requested every 5000 ms, so the coordinates sent with a scan can lag the
        // device by up to one interval.
        option.setScanSpan(5000);//设置发起定位请求的间隔
        option.setIsNeedAddress(true);//设置是否需要地址信息
        option.setNeedDeviceDirect(true);//设置是否需要设备方向结果
        QRApp.mLocationClient.setLocOption(option);
        //注册监听函数
        QRApp.mLocationClient.registerLocationListener(myListener);
        // onDestroy undoes this start and the listener registration above.
        QRApp.mLocationClient.start();

        initViews();
        initDate();

        // Sleeps one second before each message and stops looping once isDestroyed() is true, so
        // the clock text is changed only on the main thread through handler. An interrupt is only
        // logged and the loop goes on.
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

    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            //Receive Location
            if (location != null) {
                // Overwrites the last known values on each fix; a null location leaves the
                // previous ones in place.
                work_x = location.getLongitude();
                work_y = location.getLatitude();
                // The address string is requested because setIsNeedAddress(true) was set in
                // onCreate.
                address = location.getAddrStr();
            }
        }
    }

    private void initViews() {
        mDecoderView = (QRCodeReaderView) findViewById(R.id.qrdecoderview);
        mDecoderView.setOnQRCodeReadListener(this);

        mResult = (TextView) findViewById(R.id.qrcode_result);
        line_image = (ImageView) findViewById(R.id.red_line_image);
        mMoreMenuLayout = (RelativeLayout) findViewById(R.id.more_menu_layout);

        findViewById(R.id.bt_main_more).setOnClickListener(this);
        findViewById(R.id.bt_main_more).setOnLongClickListener(this);

        //扫描线移动动画
        TranslateAnimation mAnimation = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0,
                TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.RELATIVE_TO_PARENT, 0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 1f);
        // The line image slides from the top of its parent (0) to the bottom (1 parent height) in
        // 2500 ms, at constant speed, and restarts from the top each time.
        mAnimation.setDuration(2500);
        mAnimation.setRepeatCount(Animation.INFINITE);
        mAnimation.setRepeatMode(Animation.RESTART);
        mAnimation.setInterpolator(new LinearInterpolator());

        line_image.setAnimation(mAnimation);

        mCurrentHourMinute = (TextView) findViewById(R.id.tv_current_hour_minute);
        mSecond = (TextView) findViewById(R.id.tv_current_second);
        mWeek = (TextView) findViewById(R.id.tv_current_week);
        mDate = (TextView) findViewById(R.id.tv_current_date);

    }

    /**
     * All four labels are read from the same calendar snapshot, so minutes, seconds, weekday and
     * date agree.
     */
    private void initDate() {
        mCurrentHourMinute.setText(formatHourMinute.format(calendar.getTime()));
        mSecond.setText(formatSecond.format(calendar.getTime()));
        mWeek.setText(DateUtil.getWeek(calendar));
        mDate.setText(formatDate.format(calendar.getTime()));
    }

    /**
     * Created on the main thread, so it handles messages there and may touch views.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_TIME:
                    // A new Calendar is taken each tick because the old one would keep showing the
                    // moment it was created.
                    calendar = Calendar.getInstance();
                    initDate();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onQRCodeRead(String text, PointF[] points) {
        // The preview is stopped on every read, even one ignored because a submission is already
        // pending.
        stopPreview();
        // isFirstScan acts as a one-shot latch: it is cleared here and set back only by
        // restartScan, so at most one request is in flight per scan cycle.
        if (isFirstScan) {
            isFirstScan = false;
            // Blanks are removed before the content is parsed.
            String newText = StringUtil.replaceBlank(text);

            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(Consts.WORK_ADDRESS, address);
                // put with a null Double removes the key, so before the first fix the coordinates
                // are absent from the request.
                jsonObject.put(Consts.WORK_X, work_x);
                jsonObject.put(Consts.WORK_Y, work_y);
                int start = newText.indexOf("&v=");
                // Only the part after the first "&v=" is sent; for "id=7&v=ab12" start is 4 and
                // the content becomes "ab12". Text without the marker is sent whole.
                jsonObject.put(Consts.CONTENT, start < 0 ? newText : newText.substring(start + 3));

                RequestParams params = new RequestParams();
                params.put(Consts.PARAMS, jsonObject.toString());
                postToServer(API.CHECK_URL_STAFF, params, Consts.REQUEST_CODE_COMMIT_DATA, "正在提交信息...");
            } catch (Exception e) {
                e.printStackTrace();
                // If building the request fails, scanning is re-armed after the same two-second
                // pause used after a server reply.
                handler.postDelayed(restartScan, 2000);
            }
        }
    }

    @Override
    public void cameraNotFound() {
        // Shown when the reader finds no camera; confirming closes the screen.
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("抱歉，没有找到可用设备")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                        System.gc();
                    }
                }).create().show();
    }

    /**
     * Frames without a QR code need no action.
     */
    @Override
    public void QRCodeNotFoundOnCamImage() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the camera whenever the activity returns to the foreground, pairing with
        // stopPreview in onPause.
        startPreview();

        MobclickAgent.onPageStart("StaffMainActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopPreview();

        MobclickAgent.onPageEnd("StaffMainActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration and start made in onCreate.
        QRApp.mLocationClient.unRegisterLocationListener(myListener);
        QRApp.mLocationClient.stop();
    }

    private void startPreview() {
        mDecoderView.getCameraManager().startPreview();
    }

    private void stopPreview() {
        mDecoderView.getCameraManager().stopPreview();
    }

    @Override
    public void handleServerData(JSONObject jsonObject, String classSimpleName,
                                 Boolean isSuccess, int requestCode) {
        if (isSuccess) {
            switch (requestCode) {
                case Consts.REQUEST_CODE_COMMIT_DATA:
                    try {
                        // Both fields are read before branching, so a reply missing either one
                        // falls into the JSONException catch and shows nothing.
                        String status_code = jsonObject.getString("status_code");
                        String message = jsonObject.getString("message");
                        if (status_code.equals("00")) {
                            // On success the data object supplies the name and time shown as two
                            // lines in mResult.
                            user_name = jsonObject.getJSONObject("data").getString("user_name");
                            String work_datetime = jsonObject.getJSONObject("data").getString("work_datetime");

                            mResult.setText(user_name + "\n" + work_datetime);

                            // The server's message is spoken for success and failure alike; only
                            // failures also show it as a toast.
                            mTts.startSpeaking(message, null);
                        } else {
                            ToastUtil.showToast(this, message);
                            mTts.startSpeaking(message, null);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        } else {
            handleException(classSimpleName);
        }

        // Runs after every response, successful or not, so scanning always resumes two seconds
        // after the reply.
        handler.postDelayed(restartScan, 2000);
    }

    /**
     * Turns the camera back on before re-arming isFirstScan, both on the main thread through
     * handler.
     */
    private Runnable restartScan = new Runnable() {
        @Override
        public void run() {
            startPreview();
            isFirstScan = true;
        }
    };

    /**
     * Back asks for confirmation; the dialog cannot be cancelled by Back or an outside touch, only
     * closed by its buttons.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("确定退出二维码打卡系统?");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_main_more:
                // Opens the more menu inside mMoreMenuLayout; item taps come back through
                // onMoreMenuItemClick.
                MainMoreMenu.initMenuPop(mMoreMenuLayout,this);
                break;
            default:
                break;
        }
    }

    @Override
    public void onMoreMenuItemClick(View v) {
        switch (v.getId()){
            case R.id.more_menu_query_data:
                ActivityUtil.toNewActivity(StaffMainActivity.this, StaffQueryActivity.class);
                break;
            case R.id.more_menu_feedback:
                ActivityUtil.toNewActivity(this, FeedBackActivity.class);
                break;
            case R.id.more_menu_about:
                ActivityUtil.toNewActivity(this, AboutActivity.class);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()){
            case R.id.bt_main_more:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("提示");
                builder.setMessage("您确定要注销重新登录么?");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Clearing all three stored credentials stops StaffLoginActivity from
                        // auto-logging in when it next starts.
                        PreferencesUtil.setValue(Consts.EN,null);
                        PreferencesUtil.setValue(Consts.UN,null);
                        PreferencesUtil.setValue(Consts.PW,null);
                        ActivityUtil.toNewActivity(StaffMainActivity.this,StaffLoginActivity.class);
                        finish();
                    }
                });
                builder.setNegativeButton("取消", null);
                builder.setCancelable(false);
                builder.create();
                builder.show();
                break;
            default:
                break;
        }
        // Returning true consumes the long press, so the short-click menu does not also open
        // afterwards.
        return true;
    }


}
