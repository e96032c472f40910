/*
 * Static helpers that build the parts of a Bmob request: the User-Agent header, the app key and
 * install uuid kept in PrefsUtil's bmob_sp store, md5 digests of the package signature, of the
 * body and of key plus header plus body, and a timestamp in seconds. getUuid makes an id on first
 * use and stores it, so later calls on the same install return the same one.
 */
package g;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import b.AesCipher;

import util.PrefsUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Headers, keys and signatures of the Bmob client's requests.
 */
public class RequestUtil {
	/** default request headers */
	public static Map<String, String> getDefaultHeaders(Context context, String url) {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("User-Agent", "Android/" + Build.VERSION.RELEASE + " " + context.getPackageName());
		return headers;
	}

	public static String getAppKey(Context context) {
		return new PrefsUtil(context).getValue("appKey", "");
	}

	/** the app's signature */
	public static String getAppSign(Context context) {
		// Any failure while reading the signature gives an empty string instead of an exception.
		try {
			return AesCipher.md5(context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_SIGNATURES).signatures[0].toCharsString());
		} catch (Exception e) {
			return "";
		}
	}

	/** this install's uuid, made once */
	public static String getUuid(Context context) {
		PrefsUtil share = new PrefsUtil(context);
		String uuid = share.getValue("uuid", "");
		if (uuid.isEmpty()) {
			uuid = UUID.randomUUID().toString();
			share.putValue("uuid", uuid);
		}
		return uuid;
	}

	/** the body signature */
	public static String getBodySign(String body) {
		return AesCipher.md5(body);
	}

	/** the header signature */
	public static String getHeaderSign(Context context, String header, String body) {
		return AesCipher.md5(getAppKey(context) + header + body);
	}

	/** the time in seconds */
	public static long getTimeStamp() {
		// Integer division drops the milliseconds, e.g. 12345 ms gives 12.
		return System.currentTimeMillis() / 1000;
	}
}
