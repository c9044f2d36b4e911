// A plain in-process stand-in for the com.weibo.net SDK (no network), not the real SDK.
package com.weibo.net;

public class RequestToken {

	private final String token;

	public RequestToken(String token) {
		this.token = token;
	}

	public String getToken() {
		return token;
	}
}
