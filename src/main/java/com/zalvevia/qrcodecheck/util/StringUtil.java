/*
 * Strips every space, tab, carriage return and line feed from text.
 */
package com.zalvevia.qrcodecheck.util;

public class StringUtil {

	/**
	 * 去除空格、制表符、回车和换行
	 */
	public static String replaceBlank(String text) {
		return text.replaceAll("[ \t\r\n]", "");
	}
}
