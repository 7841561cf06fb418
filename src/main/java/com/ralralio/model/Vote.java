/*
 * Records one vote: an id, the voting User, a timestamp, a media id and a type string of "ping" or
 * "tank". VOTE_TYPE becomes that string only inside setType, and getStringVoteType reuses setType
 * on a temporary Vote so both share one mapping.
 */
package com.ralralio.model;

public class Vote {

	public enum VOTE_TYPE {
		PING,
		TANK;
	}
	
	private String id;
	private String type;
	private User user;
	private String createdAt;
	private String mediaId;

	public void setType(VOTE_TYPE voteType){
		// A null voteType throws NullPointerException at the switch and leaves type unchanged.
		switch (voteType){
			case TANK:
				this.type = "tank";
				break;
			case PING:
				this.type = "ping";
				break;
		}
	}
	
	public void setMediaId(String mediaId){
		this.mediaId = mediaId;
	}

	public void setCreatedAr(String createdAt){
		// setCreatedAr, spelled with an r, is the setter for createdAt.
		this.createdAt = createdAt;
	}
	
	public void setUser(User user){
		this.user = user;
	}
	
	public void setId(String id){
		this.id = id;
	}
	
	public String getType(){
		return this.type;
	}
	
	public String getId(){
		return this.id;
	}
	
	public User getUser(){
		return this.user;
	}
	
	public String getCreatedAt(){
		return this.createdAt;
	}
	
	public String getMediaId(){
		return this.mediaId;
	}
	
	public boolean isPing(){
		// Matches "ping" in any letter case. type must have been set first, because calling
		// equalsIgnoreCase on a null type throws.
		return (this.type.equalsIgnoreCase("ping"));
	}

	public static String getStringVoteType(VOTE_TYPE type){
		// A null type is returned as null before it can reach setType, whose switch would throw on
		// it.
		if(type == null){
			return null;
		}else{
			Vote vote = new Vote();
			vote.setType(type);
			return vote.getType();
		}

	}

}
