/*
 * Declares a Runnable that also has a myRun method, which may throw checked exceptions.
 */
package com.ralralio.model.helper;

public interface EvraTraRunnable extends Runnable {
	public void myRun() throws Exception;
}
