/*
 * Sends a GET to the ping resource with an optional event and payload pairs as URL parameters, and
 * returns the message field of the JSON reply. The bearer header uses the client's access token as
 * read at construction.
 */
package com.ralralio.requests;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.ralralio.client.EvraTraClient;
import com.ralralio.model.PayloadPing;
import com.ralralio.requests.helper.CloudRequestListener;

public class PingRequest extends CloudRequest<String> {
	
	public PingRequest(EvraTraClient client, String event, PayloadPing[] payload,CloudRequestListener listener)
	{
		super(client, REQUEST_METHOD.GET, listener);
		this.setHeader("Bearer " + client.getAccessToken());
		this.addResourcePath("ping");
		if(event != null)
			this.putURLParams("event",event);
		
		if(payload!=null)
		{
			for(PayloadPing p : payload)
			{
				// Pairs with a null key or value are dropped; key mood with value ok becomes the
				// URL parameter payload[mood]=ok.
				if(p.getPayloadKey() != null && p.getPayloadValue() != null)
					this.putURLParams("payload[" + p.getPayloadKey() + "]",p.getPayloadValue());
			}
		}
		
	}


	@Override
	protected String execute() throws Exception {
		JsonElement jelement = new JsonParser().parse(doExecute());
		// getAsString gives a string message without its JSON quotes. A reply without
		// "message" throws NullPointerException.
		return jelement.getAsJsonObject().get("message").getAsString();
	} 
	
	
	
	
}
