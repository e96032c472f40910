/*
 * Runs the game activity under Robolectric and prints to standard output what it shows and sends,
 * rather than asserting anything. The server rows and files are filled first, then the activity is
 * set up and the test waits for a second content view. Each entry in CALLS is then invoked through
 * the message helper as if from C++. After each call the test prints only the messages, started
 * intents and interstitial-ad log lines that the call produced. It ends by printing the content
 * views again and the last alert dialog.
 */
package com.drarovia.poker;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import bmob.WithServer;

import com.easyndk.classes.AndroidNDKHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLog.LogItem;

/**
 * The start example: Robolectric plays the Android host. With the Bmob stand-in holding a few rows,
 * it launches the game, calls each handler in place of the C++ side and prints what the game does.
 * Run: mvn -q test -Dtest=StartExample
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample extends WithServer {
	/**
	 * Alternating method name and JSON argument, read two at a time; an odd length would fail on
	 * CALLS[i + 1].
	 */
	private static final String[] CALLS = { "listFiles", "{\"path\":\"cards;cards/back\"}", "openURL",
			"{\"url\":\"http://example.com/\"}", "getLocalLanguage", "{}", "getRanking",
			"{\"page\":0,\"pageSize\":10}", "showFullScreen", "{}", "setBannerVisible",
			"{\"myBannerAds\":true,\"bannerAds\":false}", "showAppWall", "{}", "showOtherAds", "{}",
			"showComment", "{}" };

	@Test
	public void run() throws Exception {
		// Runs before the activity is built, so whatever it puts in server or files is already
		// there when the activity starts.
		GameTest.seed(server, files);
		AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		ViewGroup content = activity.findViewById(android.R.id.content);
		System.out.println("started " + activity.getLocalClassName() + ", waiting for the recommend banner");
		idleUntil(() -> content.getChildCount() > 1);
		shows(content);
		for (int i = 0; i < CALLS.length; i += 2) {
			// Sizes taken before the call let the subList calls below print only what this call
			// added.
			int sent = AndroidNDKHelper.SENT.size();
			int shown = ShadowLog.getLogsForTag("InterstitialAd").size();
			System.out.println("C++ calls " + CALLS[i] + " " + CALLS[i + 1]);
			AndroidNDKHelper.CallFromCpp(CALLS[i], new JSONObject(CALLS[i + 1]));
			// Only getRanking is waited on until a new message is sent; the other calls are
			// expected to have sent theirs once the main looper is idled.
			if (CALLS[i].equals("getRanking")) {
				idleUntil(() -> AndroidNDKHelper.SENT.size() > sent);
			}
			// Runs the runnables posted to the main thread, so their output is counted before
			// printing.
			shadowOf(Looper.getMainLooper()).idle();
			for (Object[] message : AndroidNDKHelper.SENT.subList(sent, AndroidNDKHelper.SENT.size())) {
				System.out.println("  to C++: \"" + message[0] + "\" " + message[1]);
			}
			// getNextStartedActivity removes each intent it returns, so every intent prints once
			// and the loop stops at null.
			for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null;) {
				System.out.println("  intent: " + intent.getAction() + " " + intent.getDataString());
			}
			for (LogItem log : ShadowLog.getLogsForTag("InterstitialAd").subList(shown, ShadowLog.getLogsForTag("InterstitialAd").size())) {
				System.out.println("  interstitial ad: " + log.msg);
			}
		}
		shows(content);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("dialog \"" + shadowOf(dialog).getTitle() + "\": " + shadowOf(dialog).getMessage()
				+ " [" + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText() + "] ["
				+ dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText() + "]");
	}

	/**
	 * Prints the simple class name of each child of the content view, marking any view that is
	 * INVISIBLE or GONE as hidden.
	 */
	private static void shows(ViewGroup content) {
		for (int v = 0; v < content.getChildCount(); v++) {
			View view = content.getChildAt(v);
			System.out.println("shows " + view.getClass().getSimpleName() + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
		}
	}
}
