/*
 * Wraps one shared asynchronous HTTP client so every caller uses the same timeout and cookie
 * settings; setCookieAvailable and setTimeOut change that shared client, and post and get send
 * through it with a caller-supplied response handler.
 */
package com.zalvevia.qrcodecheck.http;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

public class ClientUtil{
	private static final AsyncHttpClient client = new AsyncHttpClient();
	private static PersistentCookieStore cookieStore;
	/**
	 * 开启cookie
	 * @param context
	 */
	public static void setCookieAvailable(Context context){
		// Replaces any earlier store, so cookies then persist across app restarts for requests
		// sent after this call.
		cookieStore = new PersistentCookieStore(context);
		client.setCookieStore(cookieStore);
	}
	/**
	 * 设置请求超时
	 * @param time
	 */
	public static void setTimeOut(int time){
		client.setTimeout(time);
	}
	/**
	 * POST请求
	 * @param characterUrl
	 * @param params
	 * @param responseHandler
	 */
	public static void post(String characterUrl,
			RequestParams params, ResponseHandlerInterface responseHandler) {
		client.post(characterUrl, params, responseHandler);
	}

	/**
	 * GET请求
	 * @param characterUrl
	 * @param handler
	 */
	public static void get(String characterUrl,ResponseHandlerInterface handler){
		client.get(characterUrl, handler);
	}

}
