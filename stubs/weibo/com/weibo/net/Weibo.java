// A plain in-process stand-in for the com.weibo.net SDK (no network), not the real SDK.
package com.weibo.net;

import android.content.Context;

import java.util.UUID;

/**
 * Process-wide holder of the request token, verifier and access token.
 * Tokens are made locally; nothing is requested.
 */
public class Weibo {

	public static final String SERVER = "http://localhost/";
	public static final String URL_AUTHORIZE = "http://localhost/oauth/authorize";

	public static String APP_KEY = "";
	public static String APP_SECRET = "";

	private static Weibo instance;

	private RequestToken requestToken;
	private String verifier;
	private AccessToken accessToken;

	private Weibo() {
	}

	public static synchronized Weibo getInstance() {
		if (instance == null) {
			instance = new Weibo();
		}
		return instance;
	}

	public void setupConsumerConfig(String key, String secret) {
		APP_KEY = key;
		APP_SECRET = secret;
	}

	public RequestToken getRequestToken(Context context, String key, String secret,
			String callbackUrl) throws WeiboException {
		if (key == null || key.length() == 0 || secret == null || secret.length() == 0) {
			throw new WeiboException(40001, "consumer key or secret is empty");
		}
		requestToken = new RequestToken(newToken());
		verifier = null;
		return requestToken;
	}

	public void addOauthverifier(String verifier) {
		this.verifier = verifier;
	}

	/** Exchanges the stored (or given) request token and the verifier for an access token. */
	public AccessToken generateAccessToken(Context context, RequestToken token) throws WeiboException {
		if (token == null) {
			token = requestToken;
		}
		if (token == null) {
			throw new WeiboException(40001, "no request token");
		}
		if (verifier == null || verifier.length() == 0) {
			throw new WeiboException(40001, "no verifier");
		}
		accessToken = new AccessToken(newToken(), newToken());
		requestToken = null;
		verifier = null;
		return accessToken;
	}

	public AccessToken getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(AccessToken accessToken) {
		this.accessToken = accessToken;
	}

	// 32 hex digits: URL-safe, non-empty, no comma.
	private static String newToken() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
