/*
 * Holds one animation's data: an id, keywords, an AnimationSource of URLs, a thumbnail URL of the
 * same AnimationUrl type, flags saying whether the animation may be scaled or positioned, and a
 * default AnimationConfig. Values go in through setters and come back through getters as the same
 * references, with no checks and no derived state.
 */
package com.ralralio.model;

public class Animation {

	private String id;
	private String description;
	private String[] keywords;
	private AnimationSource source;
	private AnimationSource.AnimationUrl thumbnail;
	/**
	 * positionable and scalable stay false until their setters are called.
	 */
	private boolean positionable;
	private boolean scalable;
	/**
	 * Held by reference, so changes made to the returned AnimationConfig show up in later
	 * getDefaultConfig calls.
	 */
	private AnimationConfig defaultConfig;

	// SETTERS
	public void setId(String id){
		this.id = id;
	}

	public void setKeywords(String[] keywords){
		this.keywords = keywords;
	}

	public void setSource(AnimationSource source){
		this.source = source;
	}

	public void setThumbnail(AnimationSource.AnimationUrl thumbnail){
		this.thumbnail = thumbnail;
	}

	public void setScalable(boolean scalable){
		this.scalable = scalable;
	}

	public void setPositionable(boolean positionable){
		this.positionable = positionable;
	}

	public void setDefaultConfig(AnimationConfig config){
		this.defaultConfig = config;
	}

	// GETTERS
	public String getId(){
		return id;
	}

	public String getDescription(){
		return this.description;
	}

	public AnimationSource getAnimationSource(){
		return this.source;
	}

	public AnimationSource.AnimationUrl getThumbnail(){
		return thumbnail;
	}

	public boolean isScalable(){
		return scalable;
	}

	public boolean isPositionable(){
		return positionable;
	}

	public AnimationConfig getDefaultConfig(){
		return defaultConfig;
	}
}
