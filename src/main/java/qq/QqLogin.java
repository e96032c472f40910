/*
 * Logs a user in with QQ credentials and reuses a saved token when one exists. login reads the
 * AuthData JSON from preferences; if it holds a "qq" object, that object goes straight to
 * AuthLogin, and otherwise the Tencent SDK runs an interactive login. On success the new token is
 * saved beside any stored Weibo entry and then submitted, while SDK errors and cancels go to the
 * listener. The static newRequestQueue builds a started Volley request queue and shares no state
 * with the login path.
 */
package qq;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.http.AndroidHttpClient;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import auth.AuthLogin;

import cn.bmob.v3.listener.OtherLoginListener;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import util.NetworkUtil;
import util.PrefsUtil;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class QqLogin {
	private Context mContext;
	private String appId;
	private PrefsUtil spUtil;
	private Tencent tencent;
	private OtherLoginListener loginListener;
	public QqLogin(Context context,String appId,OtherLoginListener loginListener){
		this.mContext=context;
		this.appId=appId;
		this.spUtil=new PrefsUtil(this.mContext);
		this.loginListener=loginListener;
	}
	/**
	 * Caches responses under cacheDir/volley. When stack is null it picks HurlStack from API 9
	 * (Gingerbread) on, and before that an HttpClientStack that uses the package-and-versionCode
	 * user agent.
	 */
	public static RequestQueue newRequestQueue(Context context, HttpStack stack) {
	        File cacheDir = new File(context.getCacheDir(), "volley");

	        String userAgent = "volley/0";
	        try {
	            String packageName = context.getPackageName();
	            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
	            // Gives a value such as "com.example.app/12"; if the package lookup fails, the
	            // agent stays "volley/0".
	            userAgent = packageName + "/" + info.versionCode;
	        } catch (PackageManager.NameNotFoundException e) {
	        }

	        if (stack == null) {
	            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
	                stack = new HurlStack();
	            } else {
	                stack = new HttpClientStack(AndroidHttpClient.newInstance(userAgent));
	            }
	        }

	        BasicNetwork network = new BasicNetwork(stack);

	        RequestQueue queue = new RequestQueue(new DiskBasedCache(cacheDir), network);
	        // Started before it is returned, so callers can add requests at once.
	        queue.start();

	        return queue;
	    }
	/**
	 * Leaves every field null, so calling login on such an instance fails; use the three-argument
	 * constructor.
	 */
	public QqLogin(){}

	public final void login(){
		String authDataJsonStr=this.spUtil.getValue("AuthData", "");
		if(TextUtils.isEmpty(authDataJsonStr)){
			startQqAuth();
		}else{
			try {
				JSONObject authData=new JSONObject(authDataJsonStr);
				// A saved string with only a "weibo" entry still starts QQ auth; a malformed
				// string is only printed, and no listener callback is made.
				if(authData.optJSONObject("qq")!=null){
					submitLogin(new JSONObject(authDataJsonStr));
				}else{
					startQqAuth();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}
	private void submitLogin(JSONObject authData) throws JSONException{
		new AuthLogin().login(this.mContext, new JSONObject().put("qq", authData.optJSONObject("qq")), this.loginListener);
	}
	private void startQqAuth(){
		if (NetworkUtil.isConnected(this.mContext)) {
			this.tencent = Tencent.createInstance(this.appId, this.mContext.getApplicationContext());
			this.tencent.logout(this.mContext);
			// mContext must be an Activity here, or the cast throws.
			this.tencent.login((Activity) this.mContext, "all", new IUiListener() {

				public final void onError(UiError error) {
					if(QqLogin.this.loginListener!=null){
						QqLogin.this.loginListener.onFailure(9014, error.errorMessage);
					}
				}

				public final void onComplete(Object response) {
					// Only openid, access_token and expires_in are kept from the SDK response.
					JSONObject json=(JSONObject)response;
					JSONObject jsonObject=new JSONObject();
					try {
						jsonObject.put("openid", json.optString("openid"));
						jsonObject.put("access_token", json.optString("access_token"));
						jsonObject.put("expires_in", json.optDouble("expires_in"));
						// keep the saved Weibo auth data next to the new QQ token
						PrefsUtil spUtil=new PrefsUtil(QqLogin.this.mContext);
						String authDataJsonStr=spUtil.getValue("AuthData", "");
						JSONObject newAuthData=new JSONObject();
						if(!TextUtils.isEmpty(authDataJsonStr)){
							JSONObject authData=new JSONObject(authDataJsonStr);
							JSONObject weibo=new JSONObject();
							if(authData.has("weibo")){
								weibo=authData.getJSONObject("weibo");
								newAuthData.put("weibo", weibo);
							}
						}
						// The result holds at most the weibo and qq entries; any other keys in the
						// old string are dropped.
						newAuthData.put("qq", jsonObject);
						QqLogin.this.spUtil.putValue("AuthData", newAuthData.toString());
						submitLogin(new JSONObject().put("qq", jsonObject));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				public final void onCancel() {
					if(QqLogin.this.loginListener!=null){
						QqLogin.this.loginListener.onCancel();
					}
				}
			});
		} else {
			Toast.makeText(this.mContext, "无网络连接...", Toast.LENGTH_SHORT).show();
		}
	}
}
