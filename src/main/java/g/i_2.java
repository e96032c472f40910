package g;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The Bmob client's settings store.
 */
public class i_2 {
	private final SharedPreferences sp;

	public i_2(Context context) {
		sp = context.getSharedPreferences("bmob_sp", Context.MODE_PRIVATE);
	}

	public String getValue(String key, String defValue) {
		return sp.getString(key, defValue);
	}

	public void Z(String key, String value) {
		sp.edit().putString(key, value).commit();
	}
}
