/*
 * Holds an ordered list of Keyword objects that an adapter reads by position. Arrays of keywords
 * are appended in order, and the list can be counted and emptied.
 */
package com.evratra.fbmessenger.adapters.content;

import com.ralralio.model.Keyword;

import java.util.ArrayList;
import java.util.Arrays;

public class KeywordsAdapterContent {

    private ArrayList<Keyword> keywords;

    public KeywordsAdapterContent() {
            keywords = new ArrayList<Keyword>();
    }

    public void addKeywords(Keyword[] newKeywords) {
        this.keywords.addAll(Arrays.asList(newKeywords));
    }

    public Keyword getKeyword(int position) {
        return keywords.get(position);
    }

    public void clearContent() {
        keywords.clear();
    }

    public int getCount() {
        return keywords.size();
    }
}
