/*
 * Single callback that receives a horizontal and a vertical movement amount as floats.
 */
package com.evratra.fbmessenger.helpers;

public interface TouchMovementListener {
    void moveBy(float moveX, float moveY);
}
