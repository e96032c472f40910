/*
 * Stand-in for the engine's Java/C++ message bridge. Messages to the C++ side are logged and kept
 * in SENT; CallFromCpp plays the C++ side, calling the receiver's public method of that name.
 */
package com.easyndk.classes;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AndroidNDKHelper {
	public static final List<Object[]> SENT = new ArrayList<Object[]>();
	private static Object receiver;

	public static void SetNDKReceiver(Object object) {
		receiver = object;
	}

	public static void SendMessageWithParameters(String name, JSONObject params) {
		Log.i("AndroidNDKHelper", "to C++: " + name + " " + params);
		SENT.add(new Object[] { name, params });
	}

	public static void CallFromCpp(String name, JSONObject params) throws Exception {
		receiver.getClass().getMethod(name, JSONObject.class).invoke(receiver, params);
	}
}
