/*
 * Base for Robolectric tests that talk to a local BmobServer. Before each test it makes a temp
 * folder, starts the server on it and stores the server's url under api in PrefsUtil, so client
 * requests go there; after each test it stops the server. idleUntil and Heard let a test wait for
 * asynchronous callbacks by pumping the main looper.
 */
package bmob;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import cn.bmob.v3.listener.EmailVerifyListener;
import cn.bmob.v3.listener.OtherLoginListener;
import cn.bmob.v3.listener.PushListener;
import cn.bmob.v3.listener.ResetPasswordListener;
import cn.bmob.v3.listener.XListener;

import com.google.gson.JsonElement;

import util.PrefsUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the Bmob stand-in with its files in a new folder and points the "api" setting at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class WithServer {
	protected Context context;
	protected BmobServer server;
	protected File files;

	@Before
	public void startServer() throws Exception {
		context = RuntimeEnvironment.getApplication();
		files = Files.createTempDirectory("bmob").toFile();
		server = new BmobServer(files);
		new PrefsUtil(context).putValue("api", server.url());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** idles the main looper until done holds, for at most 10 s */
	public static void idleUntil(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			// The timeout is checked before each idle, so a callback that never comes fails the
			// test after 10 s instead of hanging.
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Robolectric runs posted main-looper work only when idled; the short sleep gives
			// background network threads time to finish.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** what a listener heard: "ok", the data, "fail CODE" or "cancel" */
	public static class Heard implements EmailVerifyListener, ResetPasswordListener, PushListener, XListener,
			OtherLoginListener {
		/**
		 * Stays null until a callback arrives; await waits on that, and a later callback just
		 * overwrites it.
		 */
		public String got;

		public String await() throws InterruptedException {
			idleUntil(() -> got != null);
			return got;
		}

		public void onSuccess() {
			got = "ok";
		}

		public void onSuccess(JsonElement data) {
			got = data.toString();
		}

		public void onSuccess(JSONObject authData) {
			got = authData.toString();
		}

		public void onFailure(int code, String msg) {
			got = "fail " + code;
		}

		public void onCancel() {
			got = "cancel";
		}
	}
}
