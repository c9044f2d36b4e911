/*
 * A share target with a fixed id, name and icon value, set in the constructor. The token and its
 * secret can be replaced through setters, which is how an account becomes connected or
 * disconnected.
 */
package com.garmerex.carkeeper;

/**
 * One share target. A null or empty token means the account is not connected.
 */
public class ShareData {
	private int id;
	private String name;
	private int icon;
	private String token;
	/**
	 * Kept alongside token and replaced separately through setTokenSecret.
	 */
	private String tokenSecret;

	public ShareData(int id, String name, int icon, String token, String tokenSecret) {
		this.id = id;
		this.name = name;
		this.icon = icon;
		this.token = token;
		this.tokenSecret = tokenSecret;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getIcon() {
		return icon;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getTokenSecret() {
		return tokenSecret;
	}

	public void setTokenSecret(String tokenSecret) {
		this.tokenSecret = tokenSecret;
	}
}
