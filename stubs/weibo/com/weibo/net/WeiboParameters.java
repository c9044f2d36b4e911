// A plain in-process stand-in for the com.weibo.net SDK (no network), not the real SDK.
package com.weibo.net;

import java.util.ArrayList;
import java.util.List;

/**
 * An ordered list of key/value pairs.
 */
public class WeiboParameters {

	private final List<String> keys = new ArrayList<String>();
	private final List<String> values = new ArrayList<String>();

	public void add(String key, String value) {
		keys.add(key);
		values.add(value);
	}

	/** The value of the first pair with this key, or null. */
	public String getValue(String key) {
		int index = keys.indexOf(key);
		return index < 0 ? null : values.get(index);
	}
}
