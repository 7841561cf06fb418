/*
 * Carries a scale factor and a left/top Position for placing an animation.
 */
package com.ralralio.model;

public class AnimationConfig {

	public float scale;
	public Position position;

	/**
	 * Non-static inner class, so a Position must be created from an enclosing instance, as in
	 * config.new Position().
	 */
	public class Position {
		public float left;
		public float top;
	}

	public void setScale(float scale){
		// Zero becomes 1, so setScale(0) stores 1.0. Any other value, negatives included, is
		// stored as given.
		this.scale = (scale == 0)?1:scale;
	}

	public float getScale(){
		return this.scale;
	}

	public void setPosition(Position position){
		this.position = position;
	}

	public Position getPosition(){
		return this.position;
	}
}
