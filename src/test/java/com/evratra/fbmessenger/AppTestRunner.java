package com.evratra.fbmessenger;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

import apistandin.ApiServer;

/**
 * Robolectric with the API stand-in running on this machine, as the app needs it from its start.
 */
public class AppTestRunner extends RobolectricTestRunner {

	static {
		try {
			ApiServer.main(new String[0]);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}
}
