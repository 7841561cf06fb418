/*
 * Files a report on a media item with a POST to media/<mediaId>/report, sending the reason as a
 * payload parameter, and returns the id of the first report in the reply.
 */
package com.ralralio.requests;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.ralralio.client.EvraTraClient;
import com.ralralio.requests.helper.CloudRequestListener;

public class ReportMediaRequest extends CloudRequest<String>{

	
	public ReportMediaRequest(EvraTraClient client, String mediaId, String report,CloudRequestListener listener)
	{
		super(client, REQUEST_METHOD.POST, listener);
		
		this.setHeader("Bearer " + client.getAccessToken());
		this.addResourcePath("media");
		this.addResourcePath(mediaId);
		this.addResourcePath("report");
		this.putPayloadParams("reason", report);
	}

	
	@Override
	protected String execute() throws Exception {
		JsonElement jsonElement = new JsonParser().parse(doExecute());
		
		// Expects an object whose reports array holds, first, an object with an id field.
		JsonElement idElement = jsonElement.getAsJsonObject().get("reports").getAsJsonArray().get(0).getAsJsonObject().get("id");
		
		return idElement.getAsString();
		
		
	}
	
	
}
