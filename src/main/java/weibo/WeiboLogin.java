/*
 * Logs a user in with Weibo credentials and follows the same flow as QQ login. login reuses a
 * saved "weibo" entry from the AuthData preference, or else runs the Weibo SDK authorization.
 * WeiboListener saves the new token beside any stored QQ entry before handing it to AuthLogin. The
 * class also holds static HTTP helpers that build a Volley cache entry from response headers,
 * parse HTTP dates and pick a charset from Content-Type; these do not touch the login state.
 */
package weibo;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import auth.AuthLogin;

import cn.bmob.v3.listener.OtherLoginListener;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

import util.Logger;
import util.NetworkUtil;
import util.PrefsUtil;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;

import java.util.Map;

import org.apache.http.impl.cookie.DateParseException;
import org.apache.http.impl.cookie.DateUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class WeiboLogin {
	
	private PrefsUtil spUtil;
	private String appKey;
	private Context mContext;
	/**
	 * Set by WeiboListener.onComplete from the authorization bundle.
	 */
	private Oauth2AccessToken accessToken;
	private String redirectUrl;
	private OtherLoginListener loginListener;
	public WeiboLogin(Context mContext,String appKey,String redirectUrl,OtherLoginListener loginListener){
		this.mContext=mContext;
		this.appKey=appKey;
		this.redirectUrl=redirectUrl;
		this.loginListener=loginListener;
		this.spUtil=new PrefsUtil(this.mContext);
	}
	/**
	 * Returns null for no-cache or no-store. Cache-Control wins over Expires: "max-age=60" gives
	 * softTtl = now + 60000. Without Cache-Control, Date 12:00:00 with Expires 12:05:00 gives
	 * now + 300000. With neither header, both times stay 0.
	 */
	public static Cache.Entry parseCacheEntry(NetworkResponse networkResponse) {
		long now = System.currentTimeMillis();

		Map<String, String> headers = networkResponse.headers;
		long serverDate = 0;
		long serverExpires = 0;
		long softExpire = 0;
		long finalExpire = 0;
		long maxAge = 0;
		boolean hasCacheControl = false;

		String serverEtag = null;
		String headerValue;

		headerValue = headers.get("Date");
		if (headerValue != null) {
			serverDate = parseDate(headerValue);
		}

		headerValue = headers.get("Cache-Control");
		if (headerValue != null) {
			hasCacheControl = true;
			// Tokens are read in order, so "max-age=60, must-revalidate" ends with maxAge 0, while
			// "must-revalidate, max-age=60" ends with 60.
			String[] tokens = headerValue.split(",");
			for (int i = 0; i < tokens.length; i++) {
				String token = tokens[i].trim();
				if (token.equals("no-cache") || token.equals("no-store")) {
					return null;
				} else if (token.startsWith("max-age=")) {
					try {
						// An unparsable value such as "max-age=abc" is ignored, and maxAge keeps
						// its earlier value.
						maxAge = Long.parseLong(token.substring(8));
					} catch (Exception e) {
					}
				} else if (token.equals("must-revalidate")
						|| token.equals("proxy-revalidate")) {
					maxAge = 0;
				}
			}
		}

		headerValue = headers.get("Expires");
		if (headerValue != null) {
			serverExpires = parseDate(headerValue);
		}

		serverEtag = headers.get("ETag");

		if (hasCacheControl) {
			softExpire = now + maxAge * 1000;
			finalExpire = softExpire;
		} else if (serverDate > 0 && serverExpires >= serverDate) {
			softExpire = now + (serverExpires - serverDate);
			finalExpire = softExpire;
		}

		Cache.Entry entry = new Cache.Entry();
		entry.data = networkResponse.data;
		entry.etag = serverEtag;
		// ttl and softTtl are always equal here.
		entry.ttl = finalExpire;
		entry.softTtl = softExpire;
		entry.serverDate = serverDate;
		entry.responseHeaders = headers;

		return entry;
	}
	/**
	 * Uses the Apache DateUtils default HTTP date patterns; any string they reject gives 0, which
	 * parseCacheEntry treats as no date.
	 */
	public static long parseDate(String str){
		long result=0;
		try{
			result=DateUtils.parseDate(str).getTime();
		}catch(DateParseException e){
			
		}
		return result;
	}
	/**
	 * For "text/html; charset=UTF-8" the part after the first semicolon splits into charset and
	 * UTF-8, so UTF-8 is returned. The key match is case-sensitive, and a missing header or
	 * charset returns the HTTP default ISO-8859-1.
	 */
	public static String parseCharset(Map<String,String> headers){
		String contentType=headers.get("Content-Type");
		if(contentType!=null){
			String params[]=contentType.split(";");
			for(int i=1;i<params.length;i++){
				String pair[]=params[i].trim().split("=");
				if(pair.length==2){
					if(pair[0].equals("charset")){
						return pair[1];
					}
				}
			}
		}
		return "ISO-8859-1";
	}
	private void startWeiboAuth(){
		if (NetworkUtil.isConnected(this.mContext)) {
			// Requests the email scope; the result arrives in WeiboListener.
			WeiboAuth weiboAuth = new WeiboAuth(this.mContext, this.appKey, this.redirectUrl, "email");

			weiboAuth.anthorize(new WeiboListener());

		} else {
			Toast.makeText(mContext, "无网络连接...", Toast.LENGTH_SHORT).show();
		}
	}
	public WeiboLogin(){}
	public final void login(){
		String authDataJsonStr=this.spUtil.getValue("AuthData", "");
		if(TextUtils.isEmpty(authDataJsonStr)){
			startWeiboAuth();
		}else{
			try {
				JSONObject authData=new JSONObject(authDataJsonStr);
				// Only a "weibo" object counts as a saved login; a malformed string is only
				// printed, and the listener is not called.
				if(authData.optJSONObject("weibo")!=null){
					submitLogin(new JSONObject(authDataJsonStr));
				}else{
					startWeiboAuth();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}
	/**
	 * Callbacks from the Weibo SDK; failures use code 9014, the same code QqLogin reports.
	 */
	final class WeiboListener implements WeiboAuthListener {

		public void onComplete(Bundle values) {
			WeiboLogin.this.accessToken = Oauth2AccessToken.parseAccessToken(values);
			// An invalid session ends here, with nothing saved and no listener call.
			if (WeiboLogin.this.accessToken.isSessionValid()) {
				JSONObject obj = new JSONObject();
				try {
					obj.put("uid", WeiboLogin.this.accessToken.getUid());
					obj.put("access_token", WeiboLogin.this.accessToken.getToken());
					obj.put("expires_in", WeiboLogin.this.accessToken.getExpiresTime());
					// keep the saved QQ auth data next to the new Weibo token
					PrefsUtil spUtil=new PrefsUtil(WeiboLogin.this.mContext);
					String authDataJsonStr=spUtil.getValue("AuthData", "");
					JSONObject authData=null;
					JSONObject newAuthData=new JSONObject();
					if(!TextUtils.isEmpty(authDataJsonStr)){
						authData=new JSONObject(authDataJsonStr);
						JSONObject qq=new JSONObject();
						if(authData.has("qq")){
							qq=authData.getJSONObject("qq");
							newAuthData.put("qq", qq);
						}
					}
					newAuthData.put("weibo", obj);
					// Overwrites AuthData with just the qq and weibo entries.
					WeiboLogin.this.spUtil.putValue("AuthData", newAuthData.toString());
					submitLogin(new JSONObject().put("weibo", obj));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		public void onWeiboException(WeiboException e) {
			Logger.log("授权错误:" + e.getMessage());
			if(WeiboLogin.this.loginListener!=null){
				WeiboLogin.this.loginListener.onFailure(9014,e.getMessage());
			}
		}

		public void onCancel() {
			if(WeiboLogin.this.loginListener!=null){
				WeiboLogin.this.loginListener.onCancel();
			}
		}
	}
	/**
	 * Sends only the weibo object, so a qq entry in the saved data is not submitted.
	 */
	private void submitLogin(JSONObject authData) throws JSONException{
		new AuthLogin().login(this.mContext, new JSONObject().put("weibo", authData.optJSONObject("weibo")), this.loginListener);
	}
}
