package com.ralralio.requests;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.ralralio.client.EvraTraClient;
import com.ralralio.model.Animation;
import com.ralralio.requests.helper.CloudRequestListener;

/**
 * Fetches one animation with GET animations/<animationid> using a bearer token. Passing false to
 * the base constructor requires an access token, just as the default does. The reply's
 * "animations" array is parsed and only its first element is returned.
 */
public class GetAnimationRequest extends CloudRequest<Animation>{

	public GetAnimationRequest(EvraTraClient client, String animationid, CloudRequestListener listener) {	
		super(client, REQUEST_METHOD.GET, false, listener);
		addResourcePath("animations");
		addResourcePath(animationid);
		setHeader("Bearer " + client.getAccessToken());
		
	}

	@Override
	protected Animation execute() throws Exception{
		Gson gson = new GsonBuilder().create();
		JsonElement jsonElement = new JsonParser().parse(doExecute());
	    JsonElement animationsElement = jsonElement.getAsJsonObject().get("animations");
	    // An empty "animations" array makes the [0] index throw ArrayIndexOutOfBoundsException.
	    return gson.fromJson(animationsElement, Animation[].class)[0];
	}
}
