/*
 * Represents one comment: an id, its text, the author User and a creation timestamp string. Only
 * the text is checked when it is set.
 */
package com.ralralio.model;

public class Comment {

	private String id;
	private String text;
	private User user;
	private String createdAt;

	//SETTERS
	public void setId(String id){
		this.id = id;
	}
	
	public void setText(String text) throws Exception {
		// Text of up to 300 characters is stored. At 301 or more it throws and the previous text
		// is kept. A null text throws from length().
		if(text.length() > 300){
			throw new Exception("More than 300 characters");
		}else{
			this.text = text;
		}
	}

	public void setCreatedAt(String createdAt){
		this.createdAt = createdAt;
	}

	public void SetUser(User user){
		this.user = user;
	}

	//GETTERS

	public String getId() {
		return this.id;
	}

	public String getText(){
		return this.text;
	}

	public User getUser() {
		return this.user;
	}

	public String getCreatedAt(){
		return createdAt;
	}
	
}
