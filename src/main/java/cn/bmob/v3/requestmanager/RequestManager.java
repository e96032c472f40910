/*
 * Sends each ApiRequest through one shared Volley queue and sorts the JSON reply for the listener.
 * send builds a JsonObjectRequest from the request's method, url, params, headers and sign, turns
 * caching off and enqueues it. Only result.code 200 counts as success; any other code, a missing
 * result object, or a transport error reaches onFailure.
 */
package cn.bmob.v3.requestmanager;

import a.ApiRequest;

import android.content.Context;

import cn.bmob.v3.listener.XListener;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.JsonParser;

import qq.QqLogin;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Sends the client's requests and answers on the main thread.
 */
public class RequestManager {
	private static RequestManager instance;
	private final RequestQueue queue;

	private RequestManager(Context context) {
		queue = QqLogin.newRequestQueue(context, null);
	}

	public static synchronized RequestManager getInstance(Context context) {
		if (instance == null) {
			// The application context keeps the shared queue from holding on to an activity.
			instance = new RequestManager(context.getApplicationContext());
		}
		return instance;
	}

	public void send(final ApiRequest apiRequest, final XListener listener) {
		JsonObjectRequest request = new JsonObjectRequest(apiRequest.method, apiRequest.url,
				apiRequest.params, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						JSONObject result = response.optJSONObject("result");
						int code = result == null ? -1 : result.optInt("code");
						if (code == 200) {
							// String.valueOf turns a missing data field into the text null, which
							// parses to a JSON null instead of throwing.
							listener.onSuccess(JsonParser.parseString(String.valueOf(response.opt("data"))));
						} else {
							// Without a result object the code is -1 and the whole response text
							// becomes the message.
							listener.onFailure(code, result == null ? response.toString() : result.optString("message"));
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// no answer from the server: the network is not available
						listener.onFailure(9016, String.valueOf(error));
					}
				}) {
			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> headers = new HashMap<String, String>(apiRequest.headers);
				headers.put("Sign", apiRequest.sign);
				return headers;
			}
		};
		request.setShouldCache(false);
		queue.add(request);
	}
}
