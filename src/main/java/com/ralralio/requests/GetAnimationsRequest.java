/*
 * Lists animations with GET animations and a bearer token, adding optional paging and keyword URL
 * parameters. The reply's "animations" array is parsed into Animation objects, which the inherited
 * call hands to the listeners.
 */
package com.ralralio.requests;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.ralralio.client.EvraTraClient;
import com.ralralio.model.Animation;
import com.ralralio.requests.helper.CloudRequestListener;

public class GetAnimationsRequest extends CloudRequest<Animation[]>{

	public GetAnimationsRequest(EvraTraClient client, int limit, String max_id,
			String min_id, String[] keywords, CloudRequestListener listener) {	
		super(client, REQUEST_METHOD.GET, false, listener);
		addResourcePath("animations");
		// A limit of 0 or less leaves the parameter out; a null max_id or min_id is skipped,
		// because Hashtable would reject null.
		if(limit > 0) putURLParams("limit", String.valueOf(limit));
		if(max_id != null) putURLParams("max_id", max_id);
		if(min_id != null) putURLParams("min_id", min_id);
		if(keywords != null) putFormattedKeywords(keywords);
		setHeader("Bearer " + client.getAccessToken());
		
	}

	@Override
	protected Animation[] execute() throws Exception{
		Gson gson = new GsonBuilder().create();
		JsonElement jsonElement = new JsonParser().parse(doExecute());
	    JsonElement animationsElement = jsonElement.getAsJsonObject().get("animations");
	    return  gson.fromJson(animationsElement, Animation[].class);
	}
	
	private void putFormattedKeywords(String[] keywords){
		// All keywords share the key "keywords[]" in a Hashtable, so each put replaces the last;
		// for {"a","b"} only keywords[]=b is sent.
		for(String key: keywords)
			putURLParams("keywords[]", key);
	}
	
}
