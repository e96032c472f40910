package util;

import android.content.Context;

import g.i_2;

public class PrefsUtil extends i_2 {
	public PrefsUtil(Context context) {
		super(context);
	}

	public void putValue(String key, String value) {
		Z(key, value);
	}
}
