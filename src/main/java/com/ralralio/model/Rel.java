/*
 * Carries only an outgoing status flag, which is false until set. Relationship holds the same flag
 * together with an incoming one.
 */
package com.ralralio.model;

public class Rel {

	private boolean outgoing_status;

	public void setOutgoing_status(boolean outgoing_status) {
		this.outgoing_status = outgoing_status;
	}

	public boolean getOutGoingStatus() {
		return this.outgoing_status;
	}


}
