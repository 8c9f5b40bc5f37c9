package cn.garrazo.parkingsearch.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences工具类
 */
public class KVUtil {

	/**
	 * @param context
	 * @return SharedPreferences
	 * @description 获取SP实例
	 */
	private static SharedPreferences sp(Context context) {
		return context.getSharedPreferences("parking.utils.SharedPreferencesUtil", Context.MODE_PRIVATE);
	}

	/**
	 * @param context
	 * @param key
	 * @param value 存取String类型
	 */
	public static void putString(Context context, String key, String value) {
		if (context != null) {
			SharedPreferences.Editor edit = sp(context).edit();
			edit.putString(key, value);
			edit.commit();
		}
	}

	/**
	 * @param context
	 * @param key
	 * @param value 存取Int类型
	 */
	public static void putInt(Context context, String key, int value) {
		if (context != null) {
			SharedPreferences.Editor edit = sp(context).edit();
			edit.putInt(key, value);
			edit.commit();
		}
	}
	public static void putLong(Context context, String key, long value) {
		if (context != null) {
			SharedPreferences.Editor edit = sp(context).edit();
			edit.putLong(key, value);
			edit.commit();
		}
	}
	/**
	 * @param context
	 * @param key
	 * @param boo 存取Boolean类型
	 */
	public static void putBoolean(Context context, String key, boolean boo) {
		if (context != null) {
			SharedPreferences.Editor edit = sp(context).edit();
			edit.putBoolean(key, boo);
			edit.commit();
		}
	}
	/**
	 * @param context
	 * @param key
	 * @return boolean
	 */
	public static boolean getBoolean(Context context, String key) {
		if (context != null){
			SharedPreferences sp = sp(context);
			return sp.getBoolean(key, false);			
		}
		return false;
	}
	/**
	 * @param context
	 * @param key
	 * @return String
	 */
	public static String getString(Context context, String key) {
		if (context != null){
			SharedPreferences sp = sp(context);
			return sp.getString(key, "");			
		}
		return null;
	}

	/**
	 * @param context
	 * @param key
	 * @return Int
	 */
	public static int getInt(Context context, String key) {
		if (context != null)
			return sp(context).getInt(key, -1);
		return -1;
	}
	/**
	 * @param context
	 * @param key
	 * @return Long
	 */
	public static long getLong(Context context, String key) {
		if (context != null)
			return sp(context).getLong(key, -1);
		return -1;
	}

	/**
	 * @param context
	 * @param key
	 * @description 删除指定key的SP数据
	 */
	public static void clear(Context context, String key) {
		if (context != null) {
			SharedPreferences.Editor edit = sp(context).edit();
			edit.remove(key);
			edit.commit();
		}
	}

}
