/*
 * Registers a new user with a POST to users carrying names, email, username and password as
 * payload parameters, and returns the first user in the reply's users array.
 */
package com.ralralio.requests;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.ralralio.client.EvraTraClient;
import com.ralralio.model.User;

public class RegisterUserRequest extends CloudRequest<User> {

	
	
	
	public RegisterUserRequest(EvraTraClient client, User user, String password)
	{
		
		super(client, REQUEST_METHOD.POST,true, null);
		addResourcePath("users");
		
		// With a null user no bearer header or parameters are added, and only the bare POST to
		// users is built.
		if(user != null)
		{
			setHeader("Bearer " + client.getAccessToken());
			
			if(user.getFirstName()!= null)
				this.putPayloadParams("firstName", user.getFirstName());
			
			if(user.getLastName()!= null)
				this.putPayloadParams("lastName", user.getLastName());
			
			
			// Unlike the names, email, username and password are added without a null check.
			this.putPayloadParams("email", user.getEmail());
		    this.putPayloadParams("username", user.getUsername());
		    this.putPayloadParams("password", password );
			
		}
	
	}
	

	
	
	@Override
	protected User execute() throws Exception {
		Gson gson = new GsonBuilder().create();
		JsonElement jsonElement = new JsonParser().parse(doExecute());
		
		JsonArray users = jsonElement.getAsJsonObject().get("users").getAsJsonArray();
		
		return gson.fromJson(users.get(0), User.class);
	}
	

}
