/*
 * Checks the Bmob client against the local BmobServer: email verification and password reset,
 * network failure, server time, pushes, third-party logins through BmobManager, QqLogin and
 * WeiboLogin, how ApiRequest fills urls, params and signatures, and AesCipher. Each call gets a
 * fresh Heard and is awaited; the assertions then read rows back from the server or values from
 * PrefsUtil.
 */
package c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import a.ApiRequest;

import android.app.Activity;

import auth.AuthLogin;

import b.AesCipher;

import bmob.WithServer;

import com.android.volley.Request;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import util.PrefsUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import qq.QqLogin;
import weibo.WeiboLogin;

public class BmobClientTest extends WithServer {
	private final BmobManager bmob = new BmobManager();

	private void addUser(String email) {
		JsonObject user = new JsonObject();
		user.addProperty("email", email);
		// Seeds a _User row that holds only an email, enough for the email lookups below.
		server.insert("_User", user);
	}

	@Test
	public void emailVerifyAndResetPasswordKnowOnlyUsersEmails() throws Exception {
		addUser("ann@example.com");
		Heard verify = new Heard();
		bmob.requestEmailVerify(context, "ann@example.com", verify);
		assertEquals("ok", verify.await());
		Heard reset = new Heard();
		bmob.resetPassword(context, "ann@example.com", reset);
		assertEquals("ok", reset.await());
		Heard unknown = new Heard();
		bmob.resetPassword(context, "bob@example.com", unknown);
		// An email with no _User row must fail with code 205.
		assertEquals("fail 205", unknown.await());
	}

	@Test
	public void networkErrorReachesOnFailure() throws Exception {
		// With the server stopped Volley gets no answer, so RequestManager reports its fixed
		// network code 9016.
		server.stop();
		Heard heard = new Heard();
		bmob.requestEmailVerify(context, "ann@example.com", heard);
		assertEquals("fail 9016", heard.await());
	}

	@Test
	public void getTimestampGivesServerTime() throws Exception {
		Heard heard = new Heard();
		bmob.getTimestamp(context, heard);
		// Server time must be within 5 seconds of local time, counted in seconds.
		assertEquals(System.currentTimeMillis() / 1000, Long.parseLong(heard.await()), 5);
	}

	@Test
	public void pushesAreKeptWithTheirWhere() throws Exception {
		Heard message = new Heard();
		bmob.pushMessage(context, "hello", new JSONObject().put("deviceType", "android"), message);
		assertEquals("ok", message.await());
		Heard query = new Heard();
		bmob.pushWithQuery(context, new JSONObject().put("badge", 1), null, query);
		assertEquals("ok", query.await());
		// The first push keeps its where query, with the alert text wrapped as data.alert; the
		// second push, sent with a null where, has no where key at all.
		assertEquals("{\"data\":{\"alert\":\"hello\"},\"where\":{\"deviceType\":\"android\"}}",
				strip(server.rows("_Push").get(0)));
		assertEquals("{\"data\":{\"badge\":1}}", strip(server.rows("_Push").get(1)));
	}

	/**
	 * objectId and createdAt change on each run, so they are removed before the row text is
	 * compared.
	 */
	private static String strip(JsonObject row) {
		row.remove("objectId");
		row.remove("createdAt");
		return row.toString();
	}

	@Test
	public void otherLoginSavesUserAndSessionToken() throws Exception {
		JSONObject authData = new JSONObject("{\"qq\":{\"openid\":\"o1\",\"access_token\":\"t\"}}");
		Heard first = new Heard();
		new AuthLogin().login(context, authData, first);
		assertEquals(authData.toString(), first.await());
		PrefsUtil share = new PrefsUtil(context);
		JsonObject user = JsonParser.parseString(share.getValue("user", "")).getAsJsonObject();
		// The token the server stored must equal the one saved under sessionToken, and the cached
		// user JSON must carry it too.
		assertEquals(server.rows("_User").get(0).get("sessionToken").getAsString(), share.getValue("sessionToken", ""));
		assertEquals(user.get("sessionToken").getAsString(), share.getValue("sessionToken", ""));

		Heard second = new Heard();
		bmob.otherLogin(context, authData, second);
		second.await();
		// A second login with the same authData must reuse the single _User row but issue a new
		// session token.
		assertEquals(1, server.rows("_User").size());
		assertNotEquals(user.get("sessionToken").getAsString(), share.getValue("sessionToken", ""));
	}

	@Test
	public void qqLoginSignsInKeepsWeiboThenReusesAuthData() throws Exception {
		PrefsUtil share = new PrefsUtil(context);
		// A weibo entry saved beforehand must survive the qq login, which adds its own entry
		// beside it.
		share.putValue("AuthData", "{\"weibo\":{\"uid\":\"w1\"}}");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Heard heard = new Heard();
		new QqLogin(activity, "app", heard).login();
		heard.await();
		JSONObject saved = new JSONObject(share.getValue("AuthData", ""));
		assertEquals("w1", saved.getJSONObject("weibo").getString("uid"));
		String openid = saved.getJSONObject("qq").getString("openid");
		assertEquals(openid, server.rows("_User").get(0).getAsJsonObject("authData").getAsJsonObject("qq")
				.get("openid").getAsString());

		Heard again = new Heard();
		new QqLogin(activity, "app", again).login();
		// The second login must return the saved qq openid without creating another user.
		assertEquals(openid, new JSONObject(again.await()).getJSONObject("qq").getString("openid"));
		assertEquals(1, server.rows("_User").size());
	}

	@Test
	public void weiboLoginSignsInKeepsQqThenReusesAuthData() throws Exception {
		PrefsUtil share = new PrefsUtil(context);
		share.putValue("AuthData", "{\"qq\":{\"openid\":\"q1\"}}");
		Heard heard = new Heard();
		// Mirror of the qq case: the saved qq entry stays, and the second login reuses the saved
		// uid.
		new WeiboLogin(context, "key", "http://localhost/", heard).login();
		heard.await();
		JSONObject saved = new JSONObject(share.getValue("AuthData", ""));
		assertEquals("q1", saved.getJSONObject("qq").getString("openid"));
		String uid = saved.getJSONObject("weibo").getString("uid");

		Heard again = new Heard();
		new WeiboLogin(context, "key", "http://localhost/", again).login();
		assertEquals(uid, new JSONObject(again.await()).getJSONObject("weibo").getString("uid"));
		assertEquals(1, server.rows("_User").size());
	}

	@Test
	public void apiRequestAddsUrlParamsAndSignatures() throws Exception {
		// A stored session token must be added to find requests.
		new PrefsUtil(context).putValue("sessionToken", "tok");
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("params", new JSONObject());
		ApiRequest find = new ApiRequest(context, Request.Method.POST, "api", "/8/find", map);
		// Type api prefixes the path with the address stored under api; type file, below, keeps
		// the given full url.
		assertEquals(server.url() + "/8/find", find.url);
		assertEquals("tok", find.params.getString("sessionToken"));
		assertEquals("v3.3.8", find.params.getString("v"));
		assertTrue(find.params.has("timestamp"));
		assertEquals(context.getPackageName(), find.params.getJSONObject("client").getJSONObject("ex").getString("package"));
		// The signature is the md5 of the final params text, so it covers every common field
		// added.
		assertEquals(AesCipher.md5(find.params.toString()), find.sign);
		assertTrue(find.headers.containsKey("User-Agent"));

		map.put("params", new JSONObject());
		// A create request carries no session token even though one is stored.
		assertFalse(new ApiRequest(context, Request.Method.POST, "api", "/8/create", map).params.has("sessionToken"));
		map.put("params", new JSONObject());
		map.put("file", "f.png");
		ApiRequest file = new ApiRequest(context, Request.Method.POST, "file", "http://files.example/8/files", map);
		assertEquals("http://files.example/8/files", file.url);
		// For a file upload the file name is appended after &&, e.g. md5 of params followed by
		// &&f.png.
		assertEquals(AesCipher.md5(file.params.toString()) + "&&f.png", file.sign);

		// addCommonParams on its own adds the session token and a client object whose caller is
		// Android.
		JSONObject common = ApiRequest.addCommonParams(context, new JSONObject());
		assertEquals("tok", common.getString("sessionToken"));
		assertEquals("Android", common.getJSONObject("client").getString("caller"));
	}

	@Test
	public void aesRoundTripAndMd5() {
		// Both a 16-character and a 4-character key must return the same bytes after a round trip.
		AesCipher cipher = new AesCipher("0123456789abcdef");
		byte[] data = "hello bmob".getBytes();
		assertEquals("hello bmob", new String(cipher.decrypt(cipher.encrypt(data))));
		AesCipher shortKey = new AesCipher("bmob");
		assertEquals("hello bmob", new String(shortKey.decrypt(shortKey.encrypt(data))));
		// md5 must give a fixed digest of abc as 32 lowercase hex characters.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", AesCipher.md5("abc"));
	}
}
