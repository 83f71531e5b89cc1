package com.zalvevia.qrcodecheck.util;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * JSON解析工具类
 */
public class ParseJsonUtil {

	/**
	 * One new T per object of the array, its public fields set from the keys of the same name.
	 */
	public static <T> List<T> getList(JSONArray jsonArray, Class<T> cls) throws Exception {
		List<T> list = new ArrayList<T>();
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			T item = cls.newInstance();
			for (Field field : cls.getFields()) {
				if (!jsonObject.isNull(field.getName())) {
					field.set(item, jsonObject.get(field.getName()));
				}
			}
			list.add(item);
		}
		return list;
	}
}
