/*
 * Exposes a message and a type string through getters only. Nothing shown here assigns either
 * field.
 */
package com.ralralio.model;

public class ErrorMessage {

	private String message;
	private String type;

	public String getMessage(){
		return this.message;
	}

	public String getType(){
		return this.type;
	}
}
