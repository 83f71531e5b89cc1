/*
 * Lets subclass activities post form requests to the server and get each result back through one
 * callback. postToServer first checks the network. If a network is available, it enables cookies,
 * logs the call, and sends the request through ClientUtil. The success and failure callbacks then
 * both call handleServerData, passing the caller's requestCode so that the subclass can tell its
 * requests apart. With no network, the request is not sent. Instead, a dialog lets the user exit
 * the app or open the wireless settings.
 */
package com.zalvevia.qrcodecheck.base;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zalvevia.qrcodecheck.http.ClientUtil;
import com.zalvevia.qrcodecheck.http.HandleException;
import com.zalvevia.qrcodecheck.http.HandleServerData;
import com.zalvevia.qrcodecheck.util.ActivityUtil;
import com.zalvevia.qrcodecheck.util.LogUtil;
import com.zalvevia.qrcodecheck.util.NetUtil;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 *  HttpBaseActivity
 */
public class HttpBaseActivity extends BaseActivity implements HandleServerData {

    public static final String  TAG = HttpBaseActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every HTTP-capable screen registers with ActivityUtil here, before it can post any
        // request.
        ActivityUtil.addActivity(this); // 将Activity添加至栈
    }

    @Override
    public void handleServerData(JSONObject response, String code, Boolean isSuccess, int requestCode) {

    }

    /**
     * 通过loopj向服务器发送请求的方法
     *
     * @param  url
     * @param  params
     * @param  requestCode
     */
    protected void postToServer(final String url, RequestParams params, final int requestCode, final String message) {
        if (NetUtil.isNetworkAvailable(this)) {
            ClientUtil.setCookieAvailable(this);
            LogUtil.showLog(TAG, "url::" + url);
            if (params == null) {
                LogUtil.showLog(TAG, "params::null");
            } else {
                LogUtil.showLog(TAG, "params＝＝＝＝＝" + params.toString());
            }
            ClientUtil.post(url, params, new JsonHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                }
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    super.onSuccess(statusCode, response);
                    // A successful call whose body parsed to null produces no callback at all, so
                    // the caller never hears about it.
                    if (response != null)
                    {
                        LogUtil.showLog(TAG, "onSuccess＝＝＝＝＝" + response.toString());
                        handleServerData(response,null,true,requestCode);
                    }
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable e) {
                    super.onFailure(statusCode, headers, responseBody, e);
                    // A failure with no Throwable is also dropped silently. When a Throwable
                    // exists, only its class name is kept, and the status code and body are lost.
                    if(e != null){
                        LogUtil.showLog(TAG, "onFailure::" + e.toString());
                        String classSimpleName = e.getClass().getSimpleName();
                        handleServerData(null,classSimpleName,false,requestCode);
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }
            });
        } else {
            /**
             * 点击退出应用。提醒用户设置网络
             */
            new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setTitle("提示")
                    .setMessage("貌似网络出现故障了...")
                    .setPositiveButton("退出应用", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityUtil.exitApp();
                        }
                    }).setNegativeButton("设置网络", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    NetUtil.goWirelessSettings(HttpBaseActivity.this);
                }
            }).create().show();
        }
    }

    /**
     * 异常处理
     * @param code
     */
    protected void handleException(String code){
        // HandleException turns the code into a dialog. In the listener, only
        // Code_ClientProtocolException causes a forced exit, and every other click id just closes
        // the dialog with no further action.
        HandleException.showTipDialog(this, code, new HandleException.OnclickListener() {
            @Override
            public void onClick(int clickId) {
                // Only a session timeout is acted on here.
                switch(clickId){
                    case HandleException.Code_ClientProtocolException:  // 强制退出
                        ActivityUtil.exitApp();
                        break;
                }
            }
        });
    }
}
