/*
 * Groups child results under one test so they nest into a tree. The group fails as soon as any
 * child fails, and printing walks the tree depth-first, one line per node.
 */
package de.obvara.bridge.test;

import java.util.ArrayList;
import java.util.List;

public class CompositeTestResult extends TestResult {

	public static CompositeTestResult create(Test test, TestResult... content) {
		CompositeTestResult result = new CompositeTestResult(test);
		for (TestResult part : content) {
			result.addResult(part);
		}
		return result;
	}

	private final List<TestResult> results = new ArrayList<>();

	protected CompositeTestResult(Test test) {
		super(test);
	}

	public void addResult(TestResult result) {
		this.results.add(result);
	}

	@Override
	public boolean isFailed() {
		// An empty group, such as the one the Test constructor creates, reports success.
		for (TestResult part : this.results) {
			if (part.isFailed()) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void toString(StringBuffer buffer, int indent) {
		for (int i = 0; i < indent; i++) {
			buffer.append("  ");
		}
		buffer.append(getTest());
		buffer.append(" ");
		buffer.append(isFailed() ? "failed" : "success");
		// Each child goes on its own line, one level (two spaces) deeper than this node.
		for (TestResult part : this.results) {
			buffer.append("\n");
			part.toString(buffer, indent + 1);
		}
	}
}
