/*
 * Logs in with a username and password via a POST to auth/oauth/token using the password grant and
 * offline_access scope, authenticated with Basic key:secret, and maps the JSON reply onto
 * Authentication.
 */
package com.ralralio.requests;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ralralio.client.EvraTraClient;
import com.ralralio.model.Authentication;

import org.apache.commons.codec.binary.Base64;

public class RetreiveRefreshTokenRequest extends CloudRequest<Authentication> {
	
	
	public RetreiveRefreshTokenRequest(EvraTraClient client, String username, String password) {

		super(client, REQUEST_METHOD.POST, null);

		this.addResourcePath("auth");
		this.addResourcePath("oauth");
		this.addResourcePath("token");

		this.putPayloadParams("grant_type","password");
		this.putPayloadParams("username",username);
		this.putPayloadParams("password",password);
		this.putPayloadParams("scope","offline_access");

		//Have to do the following because the key needs to be encoded in BASE64
		this.setHeader("Basic " + new String(Base64.encodeBase64( (client.getKey() + ":" + client.getSecret()).getBytes())));
		}
		
	@Override
	protected Authentication execute() throws Exception {
		Gson gson  = new GsonBuilder().create();
		
		// The reply is mapped as a whole, with no outer array to unwrap, unlike the save requests.
		return gson.fromJson(doExecute(), Authentication.class);
	}
	

}
