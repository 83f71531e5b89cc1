/*
 * Turns the simple class name of a failed request's exception into a user message and a numeric
 * code, and shows the message in a one-button dialog. Pressing the button passes the code to the
 * caller's listener. The message and code are kept in static fields shared by all calls.
 */
package com.zalvevia.qrcodecheck.http;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

public class HandleException {
	
	public static final String TAG = HandleException.class.getSimpleName();

	private static final String ClientProtocolException = "ClientProtocolException";
	private static final String ConnectTimeoutException = "ConnectTimeoutException";
	private static final String SocketException = "SocketException";
	
	private static final String Tips_ClientProtocolException = "会话超时,请重新登录。";
	private static final String Tips_ConnectTimeoutException = "服务器连接超时,请稍后重试。";
	private static final String Tips_SocketException = "服务器连接异常,请稍后重试。";
	private static final String Tips_OtherException = "网络故障,请稍后重试。";
	
	public static final int Code_OtherException = 0;
	public static final int Code_SocketException = 1;
	public static final int Code_ClientProtocolException = 2;
	public static final int Code_ConnectTimeoutException = 3;
	
	private static String errorMessage = null;
	private static int errorCode = -1;
	
	
	public interface OnclickListener{
		void onClick(int errorId);
	}
	
	/**
	 * 异常提示框
	 * @param context
	 * @param classSimpleName
	 * @param onclickListener
	 */
	public static void showTipDialog(final Context context,String classSimpleName,final OnclickListener onclickListener){
		// An empty or null name shows no dialog and leaves the listener uncalled.
		if(TextUtils.isEmpty(classSimpleName))return;
		// Names must match exactly, so SocketTimeoutException matches none of the three and gets
		// the general message with code 0.
		if(classSimpleName.equals(ConnectTimeoutException)){
			errorMessage = Tips_ConnectTimeoutException;
			errorCode = Code_ConnectTimeoutException;
		}else if(classSimpleName.equals(SocketException)){
			errorMessage = Tips_SocketException;
			errorCode = Code_SocketException;
		}
		else if(classSimpleName.equals(ClientProtocolException)){
			errorMessage = Tips_ClientProtocolException;
			errorCode = Code_ClientProtocolException;
		}else{
			errorMessage = Tips_OtherException;
			errorCode = Code_OtherException;
		}
		new AlertDialog.Builder(context).setTitle("提示").setMessage(errorMessage).setPositiveButton("确定",new  DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// errorCode is read at click time, so it holds the value set by the most recent
				// call, not necessarily the call that opened this dialog.
				onclickListener.onClick(errorCode);
			}
		}).create().show();
	}

}
