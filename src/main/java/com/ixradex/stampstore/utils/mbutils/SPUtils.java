/*
 * Reads and writes one private SharedPreferences file. The runtime type of the value being
 * written, or of the default being read, chooses the typed editor or getter. A key should
 * therefore be read with a default of the same type it was written with.
 */
package com.ixradex.stampstore.utils.mbutils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * <b>类名</b>: SPUtils<br>
 * <b>描述</b>: SharedPreferences 读写，值的类型由默认值/写入值决定 <br>
 */
public class SPUtils {

	/** 保存文件名 */
	public static final String FILE_NAME = "stampstore_data";

	/** 写入 String、Integer、Boolean、Float、Long，其他类型按 toString() 保存（null 即删除） */
	public static void put(Context context, String key, Object object) {
		// Each call opens its own editor, so every put is a separate write.
		SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
		if (object instanceof Integer) {
			editor.putInt(key, (Integer) object);
		} else if (object instanceof Boolean) {
			editor.putBoolean(key, (Boolean) object);
		} else if (object instanceof Float) {
			editor.putFloat(key, (Float) object);
		} else if (object instanceof Long) {
			editor.putLong(key, (Long) object);
		} else {
			// Types not matched above, such as Double, are stored as their toString(), e.g. 1.5
			// becomes "1.5", and must be read back with a String default.
			editor.putString(key, object == null ? null : object.toString());
		}
		// commit writes synchronously and blocks the calling thread until the write finishes.
		editor.commit();
	}

	/** 读取，类型与默认值相同 */
	public static Object get(Context context, String key, Object defaultObject) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		if (defaultObject instanceof Integer) {
			return sp.getInt(key, (Integer) defaultObject);
		} else if (defaultObject instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) defaultObject);
		} else if (defaultObject instanceof Float) {
			return sp.getFloat(key, (Float) defaultObject);
		} else if (defaultObject instanceof Long) {
			return sp.getLong(key, (Long) defaultObject);
		}
		// A null default falls through to getString with a null default.
		return sp.getString(key, (String) defaultObject);
	}
}
