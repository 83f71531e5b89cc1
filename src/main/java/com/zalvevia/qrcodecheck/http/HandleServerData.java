package com.zalvevia.qrcodecheck.http;

import org.json.JSONObject;

public interface HandleServerData {
	/**
	 * 处理二维码服务器返回数据
	 * @param jsonObject 服务器返回数据
	 * @param errorException 错误异常
	 * @param success 是否获取成功(包括请求了服务器,也包括没有请求)
	 * @param requestCode 请求码
	 */
	void handleServerData(JSONObject jsonObject, String errorException, Boolean success, int requestCode);

}
