/*
 * A checked exception with a message. The constants name status codes and reasons to use as
 * messages, and doExecute throws with NULL_ACCESS_TOKEN. errorMessage is never assigned in this
 * class, so getErrorMessage returns null.
 */
package com.ralralio.requests;

import com.ralralio.model.ErrorMessage;

public class CloudRequestException extends Exception {

	private ErrorMessage errorMessage;
	private static final long serialVersionUID = 1L;
	public static final String ERORR_401 = "401";
	public static final String ERORR_500 = "500";
	public static final String ERORR_504 = "504";
	public static final String NO_SCOPE = "No scope";
	public static final String NULL_ACCESS_TOKEN = "Null access_token";

	
	public CloudRequestException(String msg){
		super(msg);
	}
	
	public ErrorMessage getErrorMessage(){ return errorMessage; }
}
