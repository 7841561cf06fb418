package com.ralralio.model;

/**
 * An animation category: its name and the animations filed under it, which may be null when the
 * reply lists none.
 */
public class Keyword {

	private String name;
	private Animation[] animations;

	public String getName(){
		return this.name;
	}

	public Animation[] getAnimations(){
		return this.animations;
	}
}
