/*
 * Creates a snap by POSTing the whole Snap serialized as JSON to snaps and returns the first snap
 * in the reply's snaps array.
 */
package com.ralralio.requests;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.ralralio.client.EvraTraClient;
import com.ralralio.model.Snap;
import com.ralralio.requests.helper.CloudRequestListener;

public class SaveSnapRequest extends CloudRequest<Snap> {
	
	public SaveSnapRequest(EvraTraClient client, Snap snap,CloudRequestListener listener)
	{
		
		super(client, REQUEST_METHOD.POST, CONTENT_TYPE.APPLICATON_JSON , listener);
		
		addResourcePath("snaps");		
		this.setHeader("Bearer " + client.getAccessToken());
				
		// gson here is a field inherited from CloudRequest, not the local one in execute; a null
		// snap serializes to the JSON text null.
		setJsonPayload(gson.toJson(snap));
			
		
	}

	
	
	@Override
	protected Snap execute() throws Exception {
		Gson gson  = new GsonBuilder().create();
		
		JsonElement jelement = new JsonParser().parse(doExecute());
		JsonArray JsonOfSnap  = jelement.getAsJsonObject().get("snaps").getAsJsonArray();
		
		Snap[] snaps = gson.fromJson(JsonOfSnap, Snap[].class);
		
		return snaps[0];
	} 
	

}
