/* The app's native library "bufferutil", loaded by MyApplication at start. No Java code calls into
 * it, so it holds no functions. */
