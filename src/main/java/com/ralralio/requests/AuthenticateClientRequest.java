/*
 * Builds a POST to auth/oauth/token that asks for a client-credentials token with basic scope. It
 * sends the client key and secret both in a Basic header and in the form payload. Passing true to
 * the base constructor makes doExecute add them again as clientid and clientsecret and skip the
 * access-token check, since no token exists yet.
 */
package com.ralralio.requests;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ralralio.client.EvraTraClient;
import com.ralralio.model.Authentication;

import java.io.UnsupportedEncodingException;

import org.apache.commons.codec.binary.Base64;

public class AuthenticateClientRequest extends CloudRequest<Authentication> {
	
	public AuthenticateClientRequest(EvraTraClient client) throws UnsupportedEncodingException {
		super(client,REQUEST_METHOD.POST, true, null);
		addResourcePath("auth");
		addResourcePath("oauth");
		addResourcePath("token");	
		// The header value is Base64 of "key:secret"; the Base64 alphabet is ASCII, so decoding it
		// as UTF-8 gives the same characters.
		setHeader("Basic " + new String(Base64.encodeBase64((client.getKey()+":"+client.getSecret()).getBytes()),"UTF-8"));
		putPayloadParams("grant_type", "client_credentials");
		putPayloadParams("scope", "basic");
		putPayloadParams("client_id", client.getKey());
		putPayloadParams("client_secret", client.getSecret());
		
	}

	@Override
	protected Authentication execute() throws Exception {
		Gson gson = new GsonBuilder().create();
		return gson.fromJson(doExecute(), Authentication.class);
	}

	@Override
	public Authentication call() throws Exception {
		return execute();
	}
	
}
