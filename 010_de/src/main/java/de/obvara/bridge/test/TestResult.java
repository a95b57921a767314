/*
 * Base of the result tree: each node knows its test, reports failure and prints itself with
 * indentation.
 */
package de.obvara.bridge.test;

public abstract class TestResult {

	public static TestResult combine(Test test, TestResult result1,
			TestResult result2) {
		if (result1 == null) {
			return result2;
		}
		// A composite takes result2 in place. A leaf is wrapped together with result2 in a new
		// composite, so two leaves become one parent with two children.
		if (result1 instanceof CompositeTestResult) {
			((CompositeTestResult) result1).addResult(result2);
			return result1;
		}
		CompositeTestResult result = CompositeTestResult.create(test);
		result.addResult(result1);
		result.addResult(result2);
		return result;
	}

	private final Test test;

	public TestResult(Test test) {
		this.test = test;
	}

	public Test getTest() {
		return test;
	}

	public abstract boolean isFailed();

	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		toString(buffer, 0);
		return buffer.toString();
	}

	protected abstract void toString(StringBuffer buffer, int indent);
}
