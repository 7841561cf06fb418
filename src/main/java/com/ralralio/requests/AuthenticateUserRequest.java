/*
 * Builds a password-grant POST to auth/oauth/token that sends the email as username, the password,
 * and basic scope, authorized by a Basic header of the client key and secret. The inherited call
 * hands the parsed Authentication to finishRequest, but this constructor registers no listener.
 * Key-pair mode also means no access token is needed.
 */
package com.ralralio.requests;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ralralio.client.EvraTraClient;
import com.ralralio.model.Authentication;

import org.apache.commons.codec.binary.Base64;

public class AuthenticateUserRequest extends CloudRequest<Authentication>{

	public AuthenticateUserRequest(EvraTraClient client, String email, String password) {	
		super(client,REQUEST_METHOD.POST, true, null);
		addResourcePath("auth");
		addResourcePath("oauth");
		addResourcePath("token");
		setHeader("Basic " + new String(Base64.encodeBase64((client.getKey()+":"+client.getSecret()).getBytes())));
		putPayloadParams("grant_type", "password");
		putPayloadParams("password", password);
		putPayloadParams("username", email);
		putPayloadParams("scope", "basic");
	}
	
	@Override
	protected Authentication execute() throws Exception {
		Gson gson = new GsonBuilder().create();
		return gson.fromJson(doExecute(), Authentication.class);
	};
	
}
