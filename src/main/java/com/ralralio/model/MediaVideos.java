/*
 * Groups a video's low- and standard-resolution MediaSpecs with a separate plain url string. The
 * getter names match MediaImages, including getLowResolutionImage.
 */
package com.ralralio.model;

public class MediaVideos {

	private MediaSpecs low_resolution;
	private String url;
	private MediaSpecs standard_resolution;

	// SETTERS

	public void setLowResolution(MediaSpecs low_resolution){
		this.low_resolution = low_resolution;
	}

	public void setUrl(String url){
		// url is stored independently of both MediaSpecs fields, so setting one leaves the others
		// as they were.
		this.url = url;
	}

	public void setStandardResolution(MediaSpecs standard_resolution){
		this.standard_resolution = standard_resolution;
	}


	// GETTERS

	public MediaSpecs getLowResolutionImage(){
		return this.low_resolution;
	}

	public String getUrl(){
		return this.url;
	}

	public MediaSpecs getStandardResolution(){
		return this.standard_resolution;
	}

}
