/*
 * Drives the whole game under Robolectric: each test seeds the local BmobServer and the device id,
 * builds AppActivity through setup, then makes the calls the C++ side would make through
 * AndroidNDKHelper.CallFromCpp and reads replies from AndroidNDKHelper.SENT. Covered are startup
 * registration, asset listing, url and store intents, language choice, ranking pages, ad provider
 * rotation and banner visibility, the rating dialog, recommendation downloads, the device user's
 * local copy, Admob's splash and banners, the recommend banner's clicks and timing, and
 * ImageTaskManager's downloads and failures. RecommendBanner's static banner is cleared by
 * reflection before each launch, since static state outlives a test.
 */
package com.drarovia.poker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import b.AesCipher;

import bmob.BmobServer;
import bmob.WithServer;

import com.alromex.ads.AdmobUtil;
import com.easyndk.classes.AndroidNDKHelper;
import com.fenravo.game.Fenravo;
import com.fenravo.game.Global;
import com.fenravo.game.common.FenravoUtil;
import com.fenravo.game.common.ads.IAds;
import com.fenravo.game.common.ads.RecommendBanner;
import com.fenravo.game.common.image.ImageTaskManager;
import com.google.android.gms.ads.AdView;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The game's jobs, from its start, with the C++ side's calls made through AndroidNDKHelper.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameTest extends WithServer {
	private ActivityController<AppActivity> controller;
	private AppActivity activity;

	/** this device's id, and the game's rows on the Bmob stand-in: players, another game's, recommendations */
	static void seed(BmobServer server, File files) throws Exception {
		// The id is set before the activity exists, so the start's user lookup finds Ann's row on
		// device-1.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
				"device-1");
		// Every served image is a copy of the more.png drawable, so downloads get a real PNG file.
		byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/more.png"));
		for (String name : new String[] { "ann.png", "bob.png", "icon.png", "exit.png" }) {
			Files.write(new File(files, name).toPath(), png);
		}
		JsonObject ann = new JsonObject();
		ann.addProperty("deviceId", "device-1");
		ann.addProperty("gameKey", "poker");
		ann.addProperty("name", "Ann");
		ann.addProperty("score", 50);
		ann.addProperty("icon", server.url() + "/ann.png");
		server.insert("LoginUser", ann);
		// The JsonObject is changed after each insert to form the next row: Bob on device-2 with
		// score 90, then the same in game other with score 99.
		ann.addProperty("deviceId", "device-2");
		ann.addProperty("name", "Bob");
		ann.addProperty("score", 90);
		ann.addProperty("icon", server.url() + "/bob.png");
		server.insert("LoginUser", ann);
		// The other game's row has the top score, so rankings filtered by gameKey must not show
		// it.
		ann.addProperty("gameKey", "other");
		ann.addProperty("score", 99);
		server.insert("LoginUser", ann);
		JsonObject recommend = new JsonObject();
		recommend.addProperty("packageName", "com.other.game");
		recommend.addProperty("icon", server.url() + "/icon.png");
		recommend.addProperty("image", server.url() + "/exit.png");
		server.insert("IconRecommend", recommend);
		server.insert("ExitRecommend", recommend);
		// A recommendation for this game's own package is added so the helpers' exclusion of it
		// can be checked.
		recommend.addProperty("packageName", "com.drarovia.poker");
		server.insert("IconRecommend", recommend);
	}

	@Before
	public void launch() throws Exception {
		// RecommendBanner keeps its banner in a static field; clearing it lets each launch build a
		// new one.
		Field banner = RecommendBanner.class.getDeclaredField("banner");
		banner.setAccessible(true);
		banner.set(null, null);
		// SENT keeps every reply sent to the C++ side; clearing it lets lastSent and size checks
		// start fresh in each test.
		AndroidNDKHelper.SENT.clear();
		// Seeding comes before the activity starts because onCreate's loads query the server
		// straight away.
		seed(server, files);
		controller = Robolectric.buildActivity(AppActivity.class).setup();
		activity = controller.get();
	}

	@After
	public void close() {
		controller.destroy();
	}

	private static void call(String name, String params) throws Exception {
		AndroidNDKHelper.CallFromCpp(name, new JSONObject(params));
	}

	private static Object[] lastSent() {
		return AndroidNDKHelper.SENT.get(AndroidNDKHelper.SENT.size() - 1);
	}

	private String nextUrl() {
		// Returns the data url of the next started activity's intent, which also takes that intent
		// off the shadow's queue.
		return shadowOf(activity).getNextStartedActivity().getDataString();
	}

	private <T extends View> List<T> views(Class<T> type) {
		ViewGroup content = activity.findViewById(android.R.id.content);
		List<T> found = new ArrayList<T>();
		for (int i = 0; i < content.getChildCount(); i++) {
			// Exact class match, so subclasses are not counted.
			if (content.getChildAt(i).getClass() == type) {
				found.add(type.cast(content.getChildAt(i)));
			}
		}
		return found;
	}

	/** the start's recommend banner, once it is added */
	private FrameLayout recommendBanner() throws Exception {
		Field frameLayout = RecommendBanner.class.getDeclaredField("frameLayout");
		frameLayout.setAccessible(true);
		// Waits until the banner's frameLayout is a direct child of the content view, since it is
		// added asynchronously.
		idleUntil(() -> views(FrameLayout.class).contains(field(frameLayout)));
		return (FrameLayout) field(frameLayout);
	}

	private static Object field(Field field) {
		try {
			// frameLayout is an instance field, read from the RecommendBanner singleton.
			return field.get(RecommendBanner.getInstace());
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void theStartRegistersTheStudioLayer() {
		assertSame(activity, Global.GAME_ACTIVITY);
		assertTrue(Fenravo.iData instanceof GameData);
		assertSame(AdmobUtil.getInstance(), Fenravo.bannerAds);
		assertEquals(Collections.singletonList(Fenravo.bannerAds), Fenravo.fullAdsList);
		assertSame(RecommendBanner.getInstace(), Fenravo.myBannerAds);
		// The start must set the Bmob game key to poker, the key the seeded players use.
		assertEquals("poker", Global.BMOB_CURR_GAME_KEY);
	}

	@Test
	public void listFilesRepliesTheAssetLeavesOfEachPath() throws Exception {
		// Each ;-separated path gets a reply key pathN, counted from 0, listing its asset files at
		// any depth joined by ;.
		call("listFiles", "{\"path\":\"cards;cards/back\"}");
		assertEquals("listFiles", lastSent()[0]);
		JSONObject reply = (JSONObject) lastSent()[1];
		assertEquals("cards/ace.txt;cards/back/red.txt", reply.getString("path0"));
		assertEquals("cards/back/red.txt", reply.getString("path1"));
	}

	@Test
	public void openUrlStartsAViewIntent() throws Exception {
		call("openURL", "{\"url\":\"http://example.com/game\"}");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://example.com/game", intent.getDataString());
	}

	@Test
	public void getLocalLanguageRepliesFwForTaiwanAndHongKongOnly() throws Exception {
		// A Hong Kong locale must get changeLauguage with language fw.
		Locale.setDefault(new Locale("zh", "HK"));
		call("getLocalLanguage", "{}");
		assertEquals("changeLauguage", lastSent()[0]);
		assertEquals("fw", ((JSONObject) lastSent()[1]).getString("language"));
		Locale.setDefault(Locale.CHINA);
		call("getLocalLanguage", "{}");
		// A mainland China locale still gets a reply, but with null in place of the params object.
		assertNull(lastSent()[1]);
	}

	@Test
	public void loadLanguageSavesTheLocalesLanguage() {
		// Each case is language_country_expected code; a locale not listed, such as fr_FR, falls
		// back to en.
		String[] cases = { "zh_TW_fw", "zh_HK_fw", "zh_CN_zh", "ja_JP_ja", "ko_KR_ko", "es_ES_es", "fr_FR_en" };
		for (String c : cases) {
			String[] parts = c.split("_");
			Locale.setDefault(new Locale(parts[0], parts[1]));
			FenravoUtil.getInstace().loadLanguage();
			assertEquals(c, parts[2], Global.getPreferences().getString("language_key", null));
		}
	}

	private JSONObject ranking(String params) throws Exception {
		// The SENT size taken before the call lets the wait notice the reply, since getRanking
		// answers asynchronously.
		int sent = AndroidNDKHelper.SENT.size();
		call("getRanking", params);
		idleUntil(() -> AndroidNDKHelper.SENT.size() > sent);
		// The ranking reply is sent under an empty name.
		assertEquals("", lastSent()[0]);
		return (JSONObject) lastSent()[1];
	}

	@Test
	public void getRankingRepliesTheAskedPageWithAvatars() throws Exception {
		// Page 0 of size 1 is Bob, top score 90 in this game; page 1 is Ann; page 5 is past the
		// end and gives an empty list.
		JSONArray first = ranking("{\"page\":0,\"pageSize\":1}").getJSONArray("loginUsers");
		assertEquals(1, first.length());
		assertEquals("Bob", first.getJSONObject(0).getString("name"));
		// Bob's avatar must already be saved under the md5 of its url when the reply arrives.
		assertTrue(new File(activity.getFilesDir(), AesCipher.md5(server.url() + "/bob.png")).exists());
		JSONArray second = ranking("{\"page\":1,\"pageSize\":1}").getJSONArray("loginUsers");
		assertEquals("Ann", second.getJSONObject(0).getString("name"));
		assertEquals(0, ranking("{\"page\":5,\"pageSize\":1}").getJSONArray("loginUsers").length());
	}

	@Test
	public void getRankingRepliesNullOnFailure() throws Exception {
		// A request without pageSize and a request with the server down must both reply null.
		assertNull(ranking("{\"page\":0}"));
		server.stop();
		assertNull(ranking("{\"page\":0,\"pageSize\":1}"));
	}

	/** an ad provider that notes what it is asked */
	static class Ads implements IAds {
		/**
		 * Records each call in order so tests can compare the whole sequence as one string.
		 */
		String log = "";

		public void setBannerVisible(boolean b) {
			log += "banner " + b + ";";
		}

		public void showFullScreen() {
			log += "full;";
		}

		public void showAppWall() {
			log += "wall;";
		}

		public void showOtherAds() {
			log += "other;";
		}

		public void showOtherAds(IAdsCallback iadsCallback, String... args) {
			log += "other " + String.join(",", args) + ";";
		}
	}

	@Test
	public void showFullScreenShowsTheInterstitialThenRotatesThroughProviders() throws Exception {
		call("showFullScreen", "{}");
		// The start's splash logs once and this call adds one more, so two InterstitialAd log
		// lines are expected.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, ShadowLog.getLogsForTag("InterstitialAd").size());
		Ads a = new Ads();
		Ads b = new Ads();
		Fenravo.fullAdsList = Arrays.<IAds>asList(a, b);
		// Three calls over two providers must reach a twice and b once.
		for (int i = 0; i < 3; i++) {
			call("showFullScreen", "{}");
		}
		assertEquals("full;full;", a.log);
		assertEquals("full;", b.log);
	}

	@Test
	public void setBannerVisibleSwitchesEachNamedBanner() throws Exception {
		FrameLayout banner = recommendBanner();
		AdView adView = views(AdView.class).get(0);
		// Only the named banner changes: hiding bannerAds leaves the recommend banner visible.
		call("setBannerVisible", "{\"bannerAds\":false}");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, adView.getVisibility());
		assertEquals(View.VISIBLE, banner.getVisibility());
		// Both keys at once: myBannerAds is hidden while Admob's banner comes back.
		call("setBannerVisible", "{\"myBannerAds\":false,\"bannerAds\":true}");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, adView.getVisibility());
		assertEquals(View.GONE, banner.getVisibility());
	}

	@Test
	public void appWallAndOtherAdsGoToTheRegisteredProviders() throws Exception {
		Ads ads = new Ads();
		Fenravo.appWallAds = ads;
		Fenravo.otherAds = ads;
		call("showAppWall", "{}");
		call("showOtherAds", "{}");
		// The overload with a callback and arguments is called on the activity directly and must
		// reach the provider with its arguments.
		activity.showOtherAds(null, "a", "b");
		assertEquals("wall;other;other a,b;", ads.log);
	}

	@Test
	public void showCommentOkOpensTheStorePageLaterCloses() throws Exception {
		call("showComment", "{}");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button closes the dialog without starting any activity.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(activity).getNextStartedActivity());
		call("showComment", "{}");
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		// The positive button opens the store details page for this package.
		assertEquals("http://market.android.com/details?id=com.drarovia.poker", nextUrl());
	}

	@Test
	public void recommendationsAreDownloadedAndListed() throws Exception {
		SharedPreferences prefs = Global.getPreferences();
		// Both flags are waited on before checking, as the recommendation loads finish after
		// start.
		idleUntil(() -> prefs.getBoolean("iconLoad", false) && prefs.getBoolean("exitLoad", false));
		String icon = AesCipher.md5(server.url() + "/icon.png");
		String exit = AesCipher.md5(server.url() + "/exit.png");
		// Only com.other.game is listed: the seeded IconRecommend row for this game's own package
		// is left out.
		assertEquals("com.other.game-" + icon, prefs.getString("icon_key", null));
		assertEquals("com.other.game-" + exit, prefs.getString("exit_key", null));
		assertTrue(new File(activity.getFilesDir(), icon).exists());
		assertTrue(new File(activity.getFilesDir(), exit).exists());
		assertTrue(prefs.getLong("iconTime", 0) > 0 && prefs.getLong("exitTime", 0) > 0);
	}

	@Test
	public void addBmobUserSavesThisDevicesUserLocally() throws Exception {
		SharedPreferences prefs = Global.getPreferences();
		// The start's user lookup must copy Ann's seeded row, matched by device-1, into the
		// preferences.
		idleUntil(() -> "Ann".equals(prefs.getString("name", null)));
		assertEquals(50, prefs.getInt("score", 0));
	}

	@Test
	public void admobShowsTheSplashOnceReloadsAndRemembersBannerVisibility() throws Exception {
		// Right after start there is exactly one interstitial log line, the splash; the two
		// full-screen calls add two more.
		assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
		AdmobUtil admob = AdmobUtil.getInstance();
		admob.showFullScreen();
		admob.showFullScreen();
		admob.setBannerVisible(false);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, ShadowLog.getLogsForTag("InterstitialAd").size());
		assertEquals(View.GONE, views(AdView.class).get(0).getVisibility());
		// A banner added while banners are hidden must start hidden, so the remembered visibility
		// applies to new banners.
		admob.addBannerAds("key", Gravity.TOP);
		assertEquals(View.GONE, views(AdView.class).get(1).getVisibility());
		admob.dispose();
		// dispose drops the singleton, so getInstance then builds a new one.
		assertNotSame(admob, AdmobUtil.getInstance());
	}

	@Test
	public void recommendBannerIconsOpenTheStoreAndMoreTheStudio() throws Exception {
		LinearLayout line = (LinearLayout) recommendBanner().getChildAt(0);
		// One recommended game's icon plus the more icon.
		assertEquals(2, line.getChildCount());
		line.getChildAt(0).performClick();
		assertEquals("market://details?id=com.other.game", nextUrl());
		line.getChildAt(1).performClick();
		assertEquals("http://market.android.com/search?q=pub:Sample Studio", nextUrl());
		Field frameLayout = RecommendBanner.class.getDeclaredField("frameLayout");
		frameLayout.setAccessible(true);
		// The banner is expected only once iconLoad is true again, after frameLayout and iconLoad
		// were cleared and showBanner was called.
		frameLayout.set(RecommendBanner.getInstace(), null);
		Global.getPreferences().edit().putBoolean("iconLoad", false).commit();
		RecommendBanner.getInstace().showBanner(0, 100, R.drawable.more, Gravity.TOP);
		// Sleep and idle give showBanner a chance to act while iconLoad is still false.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		Global.getPreferences().edit().putBoolean("iconLoad", true).commit();
		recommendBanner();
	}

	@Test
	public void periodicBannerShowsAtDelayAndHidesAfterDuration() throws Exception {
		FrameLayout banner = recommendBanner();
		// The periodic overload must hide the banner, show it again, then hide it, each step
		// within idleUntil's 10 s.
		RecommendBanner.getInstace().showBanner(0, 600, 300, R.drawable.more, Gravity.TOP);
		idleUntil(() -> banner.getVisibility() == View.GONE);
		idleUntil(() -> banner.getVisibility() == View.VISIBLE);
		idleUntil(() -> banner.getVisibility() == View.GONE);
	}

	@Test
	public void imageTasksAreNamedByMd5ReusedAndReportedWhenAllAreDone() throws Exception {
		// An array lets the anonymous manager count afterProcess calls from inside.
		int[] done = new int[1];
		ImageTaskManager manager = new ImageTaskManager() {
			@Override
			public void afterProcess() {
				done[0]++;
			}
		};
		String dir = new File(activity.getFilesDir(), "img").getPath();
		manager.addImageTask(server.url() + "/ann.png", dir);
		manager.addImageTask(server.url() + "/bob.png", dir);
		// Two tasks added together give one afterProcess, so it runs when all queued tasks are
		// done, not once per task.
		idleUntil(() -> done[0] == 1);
		assertTrue(new File(dir, AesCipher.md5(server.url() + "/ann.png")).exists());
		assertTrue(new File(dir, AesCipher.md5(server.url() + "/bob.png")).exists());
		// A one-connection socket that reads the request headers, then sends a chunked reply that
		// announces 9 bytes but delivers 3 and closes.
		ServerSocket cut = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			try (Socket socket = cut.accept()) {
				BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream()));
				// Reads up to the blank line that ends the request headers.
				while (!request.readLine().isEmpty()) {
				}
				socket.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n9\r\nabc".getBytes());
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}).start();
		String url = "http://127.0.0.1:" + cut.getLocalPort() + "/cut.png";
		manager.addImageTask(url, dir);
		idleUntil(() -> done[0] == 2);
		// A cut-off download must leave no file behind, yet still count as done.
		assertFalse(new File(dir, AesCipher.md5(url)).exists());
		cut.close();
		// With the server stopped, adding the already downloaded ann.png must still finish, since
		// the existing md5-named file is reused.
		server.stop();
		manager.addImageTask(server.url() + "/ann.png", dir);
		idleUntil(() -> done[0] == 3);
	}
}
