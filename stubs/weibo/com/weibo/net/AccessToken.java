// A plain in-process stand-in for the com.weibo.net SDK (no network), not the real SDK.
package com.weibo.net;

public class AccessToken {

	private final String token;
	private final String secret;

	public AccessToken(String token, String secret) {
		this.token = token;
		this.secret = secret;
	}

	public String getToken() {
		return token;
	}

	public String getSecret() {
		return secret;
	}
}
