package g;

import android.util.Log;

public class V {
	/** debug logging */
	public static void p(String msg) {
		Log.d("Bmob", msg);
	}
}
