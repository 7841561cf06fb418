/*
 * Reports a measured response time and its request id to the ping resource as GET URL parameters,
 * and returns the message field of the JSON reply.
 */
package com.ralralio.requests;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.ralralio.client.EvraTraClient;

public class PingRequestTimeMs extends CloudRequest<String> {
	
	
	public PingRequestTimeMs(EvraTraClient client, long resposeTimeInMilli, String request_id)
	{
		// No listener is passed, and no bearer header is set here, unlike PingRequest.
		super(client, REQUEST_METHOD.GET, true, null);
		this.addResourcePath("ping");
		this.putURLParams("responseTime",resposeTimeInMilli);
		this.putURLParams("request_id", request_id);		
		
		
		
	}


	@Override
	protected String execute() throws Exception {
		JsonElement jelement = new JsonParser().parse(doExecute());
		// As in PingRequest, getAsString drops the JSON quotes around a string message.
		return jelement.getAsJsonObject().get("message").getAsString();
	} 
	
	
	
	
}
