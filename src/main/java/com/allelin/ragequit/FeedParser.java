/*
 * Declares one parse operation that returns a list of messages.
 */
package com.allelin.ragequit;

import java.util.List;

public interface FeedParser {
    public List<Message> parse();
}
