/*
 * Turns parsed JSON, such as the Lists of Maps that Request delivers, into objects of a given
 * class by writing each map value into the declared field of the same name.
 */
package com.welsazo.android.framework.json;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * JSON数据绑定工具类
 */
public class JsonUtils {

	/**
	 * 将Map的列表绑定为指定类的对象列表，字段按名称赋值
	 * @param data 由Map组成的List
	 * @param clazz 需有无参构造函数
	 */
	public static <T> ArrayList<T> bindDataList(Object data, Class<T> clazz) {
		ArrayList<T> list = new ArrayList<T>();
		// Anything that is not a List, null included, yields an empty list instead of an error.
		if (!(data instanceof List)) {
			return list;
		}
		try {
			for (Object item : (List<?>) data) {
				T object = clazz.newInstance();
				for (Map.Entry<?, ?> entry : ((Map<?, ?>) item).entrySet()) {
					Field field;
					try {
						// Only fields declared on the class itself are matched, and keys with no
						// such field are skipped.
						field = clazz.getDeclaredField(entry.getKey().toString());
					} catch (NoSuchFieldException e) {
						continue;
					}
					field.setAccessible(true);
					Object value = entry.getValue();
					// Numbers and other scalars become text for String fields, e.g. an id of 12.
					if (field.getType() == String.class && value != null) {
						value = value.toString();
					}
					field.set(object, value);
				}
				list.add(object);
			}
		} catch (Exception e) {
			// Any failure is rethrown as a RuntimeException, so no partial list is returned.
			// Examples are a list item that is not a Map, a class with no usable no-argument
			// constructor, or a value of the wrong type for its field.
			throw new RuntimeException(e);
		}
		return list;
	}
}
