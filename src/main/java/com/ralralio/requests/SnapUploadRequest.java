/*
 * Uploads a file as a multipart POST to snaps/upload and returns the id of the first entry in the
 * reply's uploads array. The file is attached in the constructor, so construction itself can fail
 * with IOException.
 */
package com.ralralio.requests;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.ralralio.client.EvraTraClient;
import com.ralralio.requests.helper.CloudRequestListener;

import java.io.File;
import java.io.IOException;

public class SnapUploadRequest extends CloudRequest<String> {


	public SnapUploadRequest(EvraTraClient client, File file,CloudRequestListener listener) throws IOException {
		
		super(client, REQUEST_METHOD.POST,listener);		
		this.setContentType(CONTENT_TYPE.MULTI_PART);
		this.setHeader("Bearer " + client.getAccessToken());		
		this.addResourcePath("snaps");
		this.addResourcePath("upload");
		

		// An IOException from attaching the file is printed and thrown on to the caller.
		try{
		addMutliPartBody(file);
		} catch (IOException e)
		{
			e.printStackTrace();
			throw e;
		}
		
		
	}


	@Override
	protected String execute() throws Exception {
		JsonElement jsonElement = new JsonParser().parse(doExecute());		
		JsonElement idElement = jsonElement.getAsJsonObject().get("uploads").getAsJsonArray().get(0).getAsJsonObject().get("id");		
		// getAsString turns a numeric id into its text, so 42 becomes "42".
		return idElement.getAsString();
	}

}
