/*
 * Writes debug messages to the Android log under tag Bmob.
 */
package util;

import android.util.Log;

public class Logger {
	/** debug logging */
	public static void log(String msg) {
		Log.d("Bmob", msg);
	}
}
