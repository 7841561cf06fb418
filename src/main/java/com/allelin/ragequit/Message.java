package com.allelin.ragequit;

/**
 * One message of a feed, as a FeedParser lists them.
 */
public class Message {
}
