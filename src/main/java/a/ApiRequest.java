/*
 * Builds one signed API call. The constructor resolves the full URL, takes the default headers and
 * fills the caller's "params" object with shared client fields. Only then does it compute sign
 * over the finished object, so every added field is covered. addCommonParams fills a given object
 * outside a request, and headerSign and bodySign serialize params at the moment they run.
 */
package a;

import android.content.Context;
import android.os.Build;

import g.RequestUtil;

import util.PrefsUtil;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiRequest {
	public int method;
	public String prefix; // url前缀,有些请求是有前缀的，有些就没有
	public String url; // 请求的url
	public String sign; // 签名
	public JSONObject params;
	public Map<String, String> headers;
	public Map<String, Object> map;

	public ApiRequest() {

	};

	/**
	 * 将String转成byte数组
	 */
	public static byte[] toBytes(String string, String charsetName) {
		try {
			// A null string maps to null instead of throwing, and an unknown charset name surfaces
			// as IllegalStateException.
			return string == null ? null : string.getBytes(charsetName);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(charsetName + ": " + e);
		}
	}

	public ApiRequest(Context context, int method, String prefix, String url,
			Map<String, Object> map) {
		this.method = method;
		this.prefix = prefix;
		this.map = map;
		PrefsUtil share = new PrefsUtil(context);
		if (prefix.equals("api") || prefix.equals("file")) {
			String base = share.getValue("api", "http://open.bmob.cn");
			if (!url.contains("http://")) {
				this.url = base + url;
			} else {
				this.url = url;
			}
		} else {
			this.url = url;
		}

		// 设置默认请求头
		headers = RequestUtil.getDefaultHeaders(context, url);

		// The caller's object is changed in place; if the map has no "params" entry, this is null
		// and the first put throws NullPointerException.
		params = (JSONObject) map.get("params");

		// 添加通用参数
		try {
			// 端密码
			if (url.equals("http://open.bmob.cn/8/secret")) {
				params.put("appKey", RequestUtil.getAppKey(context));
			}
			// Session Token
			if (url.equals("/8/update") || url.equals("/8/delete")
					|| url.equals("/8/find") || url.equals("/8/push")) {
				params.put("sessionToken",
						new PrefsUtil(context).getValue("sessionToken", ""));
			}

			// 应用签名
			params.put("appSign", RequestUtil.getAppSign(context));
			// 客户端信息
			JSONObject client = new JSONObject();
			client.put("caller", "Android");
			JSONObject ex = new JSONObject();
			ex.put("version", Build.VERSION.RELEASE);
			ex.put("package", context.getPackageName());
			ex.put("uuid", RequestUtil.getUuid(context));
			client.put("ex", ex);
			params.put("client", client);
			// v
			params.put("v", "v3.3.8");

			// secret 和 init 请求不添加时间戳参数
			if (!url.equals("http://open.bmob.cn/8/secret")
					&& !url.equals("http://open.bmob.cn/8/init")) {
				params.put("timestamp", RequestUtil.getTimeStamp());
			}
		} catch (JSONException e) {
			// A JSON error stops the remaining puts, but the request is still built and signed
			// with whatever was added.
			e.printStackTrace();
		}

		// 添加签名
		if (url.contains("http://open.bmob.cn/8/secret")) {
			sign = headerSign(context, headers.get("User-Agent"));
		} else if (url.contains("/8/files") || url.contains("/8/bput")
				|| url.contains("/8/mkfile")) {
			// 文件操作
			String file = (String) map.get("file");
			sign = bodySign(context) + "&&" + file;
		} else {
			sign = bodySign(context);
		}
	}

	/**
	 * Unlike the constructor, this always adds the session token and never adds a timestamp or app
	 * key; it changes the given object and returns it.
	 */
	public static JSONObject addCommonParams(Context context, JSONObject params) {
		try {
			// Session Token
			params.put("sessionToken",
					new PrefsUtil(context).getValue("sessionToken", ""));
			// 应用签名
			params.put("appSign", RequestUtil.getAppSign(context));
			// 客户端信息
			JSONObject client = new JSONObject();
			client.put("caller", "Android");
			JSONObject ex = new JSONObject();
			ex.put("version", Build.VERSION.RELEASE);
			ex.put("package", context.getPackageName());
			ex.put("uuid", RequestUtil.getUuid(context));
			client.put("ex", ex);
			params.put("client", client);
			// v
			params.put("v", "v3.3.8");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return params;
	}

	public String headerSign(Context context, String header) {
		return RequestUtil.getHeaderSign(context, header, params.toString());
	}

	public String bodySign(Context context) {
		return RequestUtil.getBodySign(params.toString());
	}

}
