/*
 * Holds a single key and value string pair, stored and read back unchanged. Either one stays null
 * until its setter is called.
 */
package com.ralralio.model;

public class PayloadPing {

	private String payloadKey;
	private String payloadValue;

	public void setPayloadKey(String key){
		this.payloadKey = key;
	}

	public String getPayloadKey(){
		return this.payloadKey;
	}

	public void setPayloadValue(String value){
		this.payloadValue = value;
	}

	public String getPayloadValue(){
		return this.payloadValue;
	}
}
