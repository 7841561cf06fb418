/*
 * Posts a comment's text to media/<mediaid>/comments and returns the first comment of the reply's
 * comments array. The bearer header comes from the client's access token, read once at
 * construction.
 */
package com.ralralio.requests;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.ralralio.client.EvraTraClient;
import com.ralralio.model.Comment;
import com.ralralio.requests.helper.CloudRequestListener;

public class SaveCommentRequest extends CloudRequest<Comment> {

	public SaveCommentRequest (EvraTraClient client, String mediaid, Comment comment,CloudRequestListener listener)
	{
		super(client, REQUEST_METHOD.POST, listener);
		
		this.addResourcePath("media");
		this.addResourcePath(mediaid);
		this.addResourcePath("comments");
		this.setHeader("Bearer " + client.getAccessToken());
		
		// Only the comment text is sent; comment must not be null since getText is called on it.
		this.putPayloadParams("text", comment.getText());
		
		
	}
	
	

	@Override
	protected Comment execute() throws Exception {
		Gson gson = new GsonBuilder().create();
		JsonElement jsonElement = new JsonParser().parse(doExecute());
		JsonArray jsonOfComment = jsonElement.getAsJsonObject().get("comments").getAsJsonArray();
		Comment[] comments = gson.fromJson(jsonOfComment, Comment[].class);
		// An empty comments array makes comments[0] throw ArrayIndexOutOfBoundsException.
		return comments[0];
		
	}
}
