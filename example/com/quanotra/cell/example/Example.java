package com.quanotra.cell.example;

import java.io.File;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start of cell in its host: Android is played by Robolectric. Runs each part below in turn
 * (each a Robolectric-hosted class) and prints what it shows.
 * Usage: Example ADS-file (e.g. example/ads/main.xml).
 */
public class Example {

	/** The parts run in this order: the ADS screen first, then the parts of the services. */
	static final Class<?>[] PARTS = {
		ExampleActivity.class,
		ExampleBcr.class,
		ExampleMust.class,
	};

	public static void main(String[] args) {
		// The exit code is 2 for usage, 1 when any part failed, and 0 when all passed.
		if (args.length < 1) {
			System.err.println("usage: Example ADS-file");
			System.exit(2);
		}
		// The parts run in Robolectric's own class loader: hand the file over as a property.
		System.setProperty("cell.ads", new File(args[0]).getAbsolutePath());

		// The header and stack trace of each failure go to stderr, so stdout holds only what the
		// parts print.
		Result result = new JUnitCore().run(PARTS);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTestHeader());
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
