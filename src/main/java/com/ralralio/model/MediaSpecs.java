package com.ralralio.model;

/**
 * One size of an image or a video: where to fetch it.
 */
public class MediaSpecs {

	private String url;

	public String getUrl(){
		return this.url;
	}
}
