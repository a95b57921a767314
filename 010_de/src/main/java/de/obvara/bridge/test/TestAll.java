/*
 * Runs the three network tests in order with log capture installed and merges each test's result
 * tree into its own. It then records a final "selftest" entry, and the finally block uninstalls
 * capture even when something throws.
 */
package de.obvara.bridge.test;

import de.obvara.tools.yalf.api.ILogger;

public class TestAll extends Test {
	private static final ILogger Log = Test.Log;

	public TestAll() {
		super();
	}

	@Override
	protected void basicRun() throws Exception {
		install();
		try {
			Test[] tests = new Test[] {
					new NetworkTestPlain(),
					new NetworkTestHttpRpc(), new NetworkTestJaxRS() };
			for (Test test : tests) {
				TestResult result;
				try {
					result = test.run();
					combine(result);
				} catch (Exception e) {
					failed("selftest", e);
				}
			}
			finished("selftest");
		} finally {
			uninstall();
		}
	}
}
