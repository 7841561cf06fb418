/*
 * Exchanges a refresh token for new credentials with a POST to auth/oauth/token using the
 * refresh_token grant, authenticated by the client key and secret, and maps the whole JSON reply
 * onto Authentication.
 */
package com.ralralio.requests;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ralralio.client.EvraTraClient;
import com.ralralio.model.Authentication;

import org.apache.commons.codec.binary.Base64;

public class RefreshAccessTokenRequest extends CloudRequest<Authentication> {


	public RefreshAccessTokenRequest(EvraTraClient client, String refresh_token) {

		super(client, REQUEST_METHOD.POST, null);

		this.addResourcePath("auth");
		this.addResourcePath("oauth");
		this.addResourcePath("token");

		this.putPayloadParams("grant_type","refresh_token");


		// With a null token the grant type is still sent, just without a refresh_token parameter.
		if(refresh_token != null)
			this.putPayloadParams("refresh_token",refresh_token);


		// The header is Basic plus the Base64 of key:secret; key a and secret b give Basic YTpi.
		System.out.println("Setting header...");

		//Have to do the following because the key needs to be encoded in BASE64
		this.setHeader("Basic " + new String(Base64.encodeBase64( (client.getKey() + ":" + client.getSecret()).getBytes())));
		System.out.println("Done setting header...");
	} 
	
	
	
	@Override
	protected Authentication execute() throws Exception {
		System.out.println("execute...");
		Gson gson  = new GsonBuilder().create();
		
		return gson.fromJson(doExecute(), Authentication.class);
	}
	
	

}
