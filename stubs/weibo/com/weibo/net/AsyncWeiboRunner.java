// A plain in-process stand-in for the com.weibo.net SDK (no network), not the real SDK.
package com.weibo.net;

import android.content.Context;

/**
 * Answers a status post on a worker thread without any network: 40001 when there is no access
 * token or the status is empty, 40013 when the status is longer than 140 characters, 40025 when it
 * equals the last posted status, else success.
 */
public class AsyncWeiboRunner {

	public static interface RequestListener {
		void onComplete(String response);

		void onError(WeiboException e);
	}

	private static final int MAX_LENGTH = 140;

	private static String lastStatus;

	private final Weibo weibo;

	public AsyncWeiboRunner(Weibo weibo) {
		this.weibo = weibo;
	}

	public void request(Context context, String url, final WeiboParameters params,
			String httpMethod, final RequestListener listener) {
		new Thread() {
			@Override
			public void run() {
				try {
					listener.onComplete(post(params.getValue("status")));
				} catch (WeiboException e) {
					listener.onError(e);
				}
			}
		}.start();
	}

	private String post(String status) throws WeiboException {
		AccessToken token = weibo.getAccessToken();
		if (token == null || token.getToken() == null || token.getToken().length() == 0) {
			throw new WeiboException(40001, "no access token");
		}
		if (status == null || status.length() == 0) {
			throw new WeiboException(40001, "empty status");
		}
		if (status.length() > MAX_LENGTH) {
			throw new WeiboException(40013, "status is longer than " + MAX_LENGTH + " characters");
		}
		synchronized (AsyncWeiboRunner.class) {
			if (status.equals(lastStatus)) {
				throw new WeiboException(40025, "duplicate status");
			}
			lastStatus = status;
		}
		return "{\"result\":\"ok\"}";
	}
}
