/*
 * Updates an existing snap with a JSON PUT to snaps/<snap id>, sending its delete token and a
 * sharing flag, and returns the first snap in the reply's snaps array.
 */
package com.ralralio.requests;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralralio.client.EvraTraClient;
import com.ralralio.model.Snap;
import com.ralralio.requests.helper.CloudRequestListener;

public class PutSnapRequest extends CloudRequest<Snap> {
	
	
	public PutSnapRequest(EvraTraClient client, Snap snap, CloudRequestListener listener) {
		
		super(client, REQUEST_METHOD.PUT, listener);		
		
		setContentType(CONTENT_TYPE.APPLICATON_JSON);
		
		addResourcePath("snaps");
		// snap must not be null, since its id and delete token are both read here.
		addResourcePath(snap.getId());
		
		setHeader("Bearer " + client.getAccessToken());
		
		JsonObject json =new JsonObject();
		json.addProperty("delete_token", snap.getDeleteToken());
		// The body carries only the delete token and share_on_evratra, which is always true. No
		// other snap fields are sent.
		json.addProperty("share_on_evratra", true);
			
		setJsonPayload(json.toString());
	
		
		
	}

	

	@Override
	protected Snap execute() throws Exception {
		Gson gson = new GsonBuilder().create();
		
		JsonElement jelement = new JsonParser().parse(doExecute());
		JsonArray JsonOfSnap  = jelement.getAsJsonObject().get("snaps").getAsJsonArray();
		
		Snap[] snaps = gson.fromJson(JsonOfSnap, Snap[].class);
		
		// Only the first element is returned; an empty snaps array makes snaps[0] throw
		// ArrayIndexOutOfBoundsException.
		return snaps[0];
	} 
	
	
	
	
}
