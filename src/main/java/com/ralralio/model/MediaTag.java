package com.ralralio.model;

/**
 * One tag as the API sends it. The tag requests only hand it on; nothing reads its fields.
 */
public class MediaTag {
}
