/*
 * Groups three MediaSpecs variants of one image: low resolution, standard resolution and
 * thumbnail. Each is stored and returned unchanged.
 */
package com.ralralio.model;

public class MediaImages {

	private MediaSpecs low_resolution;
	private MediaSpecs standard_resolution;
	private MediaSpecs thumbnail;

	//SETTERS

	public void setLowResolution(MediaSpecs low_resolution){
		this.low_resolution = low_resolution;
	}

	public void setThumbnail(MediaSpecs thumbnail){
		this.thumbnail = thumbnail;
	}

	public void setStandardResolution(MediaSpecs standard_resolution){
		this.standard_resolution = standard_resolution;
	}


	//GETTERS

	public MediaSpecs getLowResolutionImage(){
		// The getter is named getLowResolutionImage while the setter is setLowResolution.
		return this.low_resolution;
	}

	public MediaSpecs getThumbnail(){
		return this.thumbnail;
	}

	public MediaSpecs getStandardResolution(){
		return this.standard_resolution;
	}

}
