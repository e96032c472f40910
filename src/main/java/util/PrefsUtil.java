/*
 * Wraps the private bmob_sp preferences; missing keys return the caller's default, and putValue
 * commits synchronously before returning.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The Bmob client's settings store.
 */
public class PrefsUtil {
	private final SharedPreferences sp;

	public PrefsUtil(Context context) {
		sp = context.getSharedPreferences("bmob_sp", Context.MODE_PRIVATE);
	}

	public String getValue(String key, String defValue) {
		return sp.getString(key, defValue);
	}

	public void putValue(String key, String value) {
		sp.edit().putString(key, value).commit();
	}
}
