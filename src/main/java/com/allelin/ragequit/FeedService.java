package com.allelin.ragequit;

import android.content.Context;

/**
 * The overlay screen's feed service. Nothing is fetched yet: the screen only creates it.
 */
public class FeedService {

	public FeedService(Context context) {
	}
}
