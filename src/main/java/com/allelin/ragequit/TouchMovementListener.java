package com.allelin.ragequit;

// interface which listens on the MoveEvents
public interface TouchMovementListener {
	// called with the movement along x and y
	void moveBy(float x, float y);
}
