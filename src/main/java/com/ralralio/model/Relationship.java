/*
 * Stores a relationship action as a lowercase string, plus outgoing and incoming status flags.
 * setActionType and isEqualActionType both go through getActionType, which maps each TYPE constant
 * to its lowercase name. Stored actions and comparisons therefore share one mapping, so FOLLOW is
 * always "follow".
 */
package com.ralralio.model;

public class Relationship {

	public enum TYPE {
		FOLLOW,
		UNFOLLOW,
		UNBLOCK,
		APPROVE,
		IGNORE
	}

	private String action;
	private boolean outgoing_status;
	private boolean incoming_status;

	public void setActionType(TYPE type){
		this.action = getActionType(type);
	}

	public void setOutgoing_status(boolean outgoing_status){
		this.outgoing_status = outgoing_status;
	}

	public void setIncoming_status(boolean incoming_status){
		this.incoming_status = incoming_status;
	}

	public String getAction(){
		return this.action;
	}

	public String getActionType(TYPE type){
		String actionType;
		switch(type){
			case FOLLOW:
				actionType = "follow";
				break;
			case UNFOLLOW:
				actionType = "unfollow";
				break;
			case UNBLOCK:
				actionType =  "unblock";
				break;
			case APPROVE:
				actionType = "approve";
				break;
			case IGNORE:
				actionType = "ignore";
				break;
			default:
				// Never reached by the five current constants. A null type throws
				// NullPointerException at the switch before reaching this branch.
				actionType = null;
				break;
		}
		return actionType;
	}

	public boolean isEqualActionType(TYPE actionType){
		// Case is ignored. If action is still null, equalsIgnoreCase returns false, so nothing
		// matches before setActionType runs.
		return getActionType(actionType).equalsIgnoreCase(this.action);
	}

	public boolean getIncomingStatus(){
		return this.incoming_status;
	}

	public boolean getOutGoingStatus(){
		return this.outgoing_status;
	}

}
