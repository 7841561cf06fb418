package com.ralralio.requests;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.ralralio.client.EvraTraClient;
import com.ralralio.requests.helper.CloudRequestListener;

import java.io.File;
import java.io.IOException;

/**
 * Uploads one file as a multipart POST to media/upload.
 */
public class MediaUploadRequest extends CloudRequest<String> {

	public MediaUploadRequest(EvraTraClient client,
			File file, CloudRequestListener listener) throws IOException {
		super(client, REQUEST_METHOD.POST, listener);
		addResourcePath("media");
		addResourcePath("upload");
		// HTTP.makeRequest appends the boundary string to this content type.
		this.setContentType(CONTENT_TYPE.MULTI_PART);
		this.setHeader("Bearer " + client.getAccessToken());
		// If reading the file throws, the exception is printed and thrown on to the caller.
		try {
			this.addMutliPartBody(file);
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
	}

	@Override
	/*
	 * return id of the first upload
	 */
	protected String execute() throws Exception {
		JsonElement jsonObject = new JsonParser().parse(doExecute());
		// Only the id of the first entry in "uploads" is returned; an empty array throws
		// IndexOutOfBoundsException.
		return jsonObject.getAsJsonObject().get("uploads")
				.getAsJsonArray().get(0).getAsJsonObject().get("id")
				.getAsString();
	}

}
