/*
 * Collects free-text feedback and posts it to the server as the ideas field inside the PARAMS JSON
 * string. The commit button checks the trimmed text and sends it. handleServerData closes the
 * screen on a 00 status or shows the server's message.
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
import com.zalvevia.qrcodecheck.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackActivity extends HttpBaseActivity implements
		View.OnClickListener {

	private EditText mFeedBackContent;

	/**
	 * The request code passed to postToServer. handleServerData does not check it, since this
	 * screen sends only one kind of request.
	 */
	private static final int REQUEST_CODE_COMMIT = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		mFeedBackContent = (EditText) findViewById(R.id.et_feedback_content);
		findViewById(R.id.btn_feedback_commit).setOnClickListener(this);
		findViewById(R.id.feedback_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.feedback_back:
			finish();
			break;
		case R.id.btn_feedback_commit:
			String content = mFeedBackContent.getText().toString().trim();
			// Blank or whitespace-only input stops here with a toast, and no request is sent.
			if(TextUtils.isEmpty(content)){
				ToastUtil.showToast(this, "请先输入反馈内容再提交");
				break;
			}
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("ideas", content);
				RequestParams params = new RequestParams();
				params.put(Consts.PARAMS,jsonObject.toString());
				postToServer(API.COMMIT_FEEDBACK_URL, params, REQUEST_CODE_COMMIT, null);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void handleServerData(JSONObject jsonObject, String classSimpleName,
			Boolean isSuccess, int requestCode) {
		// A 00 status shows a success toast and closes the screen. Any other status keeps the text
		// and shows the server's message. Transport failures go to handleException.
		if(isSuccess){
			try {
				if(jsonObject.getString("status_code").equals("00")){
					ToastUtil.showToast(this, "成功");
					finish();
				}else{
					ToastUtil.showToast(this, jsonObject.getString("message"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			handleException(classSimpleName);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("FeedBackActivity"); //统计页面
		MobclickAgent.onResume(this);          //统计时长
    }

	@Override
    public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("FeedBackActivity");
    	MobclickAgent.onPause(this);
    }

}
