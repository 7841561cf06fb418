/*
 * Holds an ordered, growable list of Animation objects that an adapter reads by position. Items
 * are appended one at a time or from an array, counted, fetched by index and cleared.
 */
package com.evratra.fbmessenger.adapters.content;

import com.ralralio.model.Animation;

import java.util.ArrayList;
import java.util.Arrays;

public class AnimationAdapterContent {

    private ArrayList<Animation> animations;

    public AnimationAdapterContent() {
        animations = new ArrayList<Animation>();
    }

    public void addAnimation(Animation newAnimation) {
        animations.add(newAnimation);
    }

    public void addAnimation(Animation[] newAnimations) {
        animations.addAll(Arrays.asList(newAnimations));
    }

    /**
     * Positions follow insertion order since the last clear, so the valid range is 0 to getCount()
     * - 1.
     */
    public Animation getAnimation(int position) {
        return animations.get(position);
    }

    public int getCount() {
        return animations.size();
    }

    public void clearContent() {
        animations.clear();
    }

}
