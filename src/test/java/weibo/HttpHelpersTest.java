/*
 * Tests QqLogin.newRequestQueue and the header parsing in WeiboLogin. The request-queue test
 * fetches a file from the local server through Volley. The other tests build NetworkResponses from
 * header pairs and check the cache times, ETag, date and charset that come back.
 */
package weibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import bmob.WithServer;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.junit.Test;

import qq.QqLogin;

public class HttpHelpersTest extends WithServer {
	/**
	 * A one-element array lets the listener lambdas store the body, or the error text, which
	 * idleUntil waits for.
	 */
	private String get(RequestQueue queue) throws InterruptedException {
		String[] got = new String[1];
		queue.add(new StringRequest(server.url() + "/hello.txt", s -> got[0] = s, e -> got[0] = e.toString()));
		idleUntil(() -> got[0] != null);
		return got[0];
	}

	@Test
	public void newRequestQueueUsesTheCallersStackElseItsOwn() throws Exception {
		// Gives the server a file whose body is known, so each queue's result can be checked as
		// "hi".
		Files.write(new File(files, "hello.txt").toPath(), "hi".getBytes());
		int[] calls = new int[1];
		// Counts its calls and passes each one to a HurlStack; a count of 1 shows that the queue
		// used the caller's stack for its single request.
		HttpStack stack = new HttpStack() {
			@Override
			public HttpResponse performRequest(Request<?> request, Map<String, String> headers)
					throws IOException, AuthFailureError {
				calls[0]++;
				return new HurlStack().performRequest(request, headers);
			}
		};
		assertEquals("hi", get(QqLogin.newRequestQueue(context, stack)));
		assertEquals(1, calls[0]);
		assertTrue(new File(context.getCacheDir(), "volley").isDirectory());
		// With a null stack the queue must choose its own and still fetch the file.
		assertEquals("hi", get(QqLogin.newRequestQueue(context, null)));
	}

	/**
	 * Headers arrive as alternating name and value; an odd count would throw.
	 */
	private static Cache.Entry entry(String... headers) {
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < headers.length; i += 2) {
			map.put(headers[i], headers[i + 1]);
		}
		return WeiboLogin.parseCacheEntry(new NetworkResponse("body".getBytes(), map));
	}

	@Test
	public void parseCacheEntryFollowsCacheControlThenExpires() {
		long now = System.currentTimeMillis();
		Cache.Entry maxAge = entry("Cache-Control", "public, max-age=60", "ETag", "e1",
				"Expires", "Thu, 01 Jan 2099 00:00:00 GMT");
		// max-age=60 wins over the 2099 Expires, giving now + 60000 ms within a 1000 ms margin,
		// and the hard ttl equals it.
		assertEquals(now + 60000, maxAge.softTtl, 1000);
		assertEquals(maxAge.softTtl, maxAge.ttl);
		assertEquals("e1", maxAge.etag);
		assertEquals("body", new String(maxAge.data));
		// Without Cache-Control, Expires minus Date is 5 minutes, so softTtl is now + 300000 ms,
		// while serverDate is the Date header itself in epoch milliseconds.
		Cache.Entry expires = entry("Date", "Mon, 01 Jan 2024 12:00:00 GMT", "Expires",
				"Mon, 01 Jan 2024 12:05:00 GMT");
		assertEquals(now + 300000, expires.softTtl, 1000);
		assertEquals(1704110400000L, expires.serverDate);
		// With no headers both ttls are 0, so the entry is already stale.
		Cache.Entry none = entry();
		assertEquals(0, none.softTtl);
		assertEquals(0, none.ttl);
		// no-cache, even next to max-age, and no-store both yield no entry at all.
		assertNull(entry("Cache-Control", "max-age=60, no-cache"));
		assertNull(entry("Cache-Control", "no-store"));
	}

	@Test
	public void parseDateAndCharset() {
		assertEquals(1704110400000L, WeiboLogin.parseDate("Mon, 01 Jan 2024 12:00:00 GMT"));
		// A date that cannot be parsed gives 0 rather than an exception.
		assertEquals(0, WeiboLogin.parseDate("yesterday"));
		Map<String, String> headers = new HashMap<String, String>();
		// Without a Content-Type header the charset falls back to ISO-8859-1, and a given charset
		// comes back as written.
		assertEquals("ISO-8859-1", WeiboLogin.parseCharset(headers));
		headers.put("Content-Type", "text/html; charset=utf-8");
		assertEquals("utf-8", WeiboLogin.parseCharset(headers));
	}
}
