/*
 * Static key-to-object map shared across the app; setting a key replaces its value, and unknown
 * keys read as null.
 */
package com.fenravo.game.common.image;

import java.util.HashMap;
import java.util.Map;

public class ImageHolder {
	private static final Map<String, Object> objects = new HashMap<String, Object>();

	public static Object getObject(String key) {
		return objects.get(key);
	}

	public static void setObject(String key, Object object) {
		objects.put(key, object);
	}
}
