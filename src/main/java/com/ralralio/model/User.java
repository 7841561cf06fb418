package com.ralralio.model;

/**
 * One user as the API sends it. Only email and user name can be set, for registering.
 */
public class User {

	private String id;
	private String email;
	private String username;
	private String firstName;
	private String lastName;

	// SETTERS
	public void setEmail(String email){
		this.email = email;
	}

	public void setUsername(String username){
		this.username = username;
	}

	// GETTERS
	public String getId(){
		return this.id;
	}

	public String getEmail(){
		return this.email;
	}

	public String getUsername(){
		return this.username;
	}

	public String getFirstName(){
		return this.firstName;
	}

	public String getLastName(){
		return this.lastName;
	}
}
