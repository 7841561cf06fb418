package com.ralralio.model;

/**
 * The OAuth token reply. Field names are the reply's JSON keys; expires_in is in seconds.
 */
public class Authentication {

	private String access_token;
	private String refresh_token;
	private long expires_in;

	// SETTERS
	public void setRefreshToken(String refresh_token){
		this.refresh_token = refresh_token;
	}

	public void setExpiresIn(long expires_in){
		this.expires_in = expires_in;
	}

	// GETTERS
	public String getAccessToken(){
		return this.access_token;
	}

	public String getRefreshToken(){
		return this.refresh_token;
	}

	public long getExpiresIn(){
		return this.expires_in;
	}
}
