/*
 * Base of the self-tests. Subclasses implement basicRun and report through finished, failed and
 * combine, which fold each outcome into one result tree rooted in the empty composite the
 * constructor creates. run turns anything basicRun throws into an "unexpected" failure and returns
 * the tree. install and uninstall attach and remove an in-memory log handler whose captured text
 * getReport returns, so getReport works only between the two.
 */
package de.obvara.bridge.test;

import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Yalf;
import de.obvara.tools.yalf.common.LogTools;
import de.obvara.tools.yalf.handler.IMemoryHandler;
import de.obvara.tools.yalf.handler.IMemoryHandlerFactory;

import java.io.IOException;

public abstract class Test {
	public static final ILogger Log = LogTools.getLogger("test");

	/**
	 * Static, so one handler is shared by all instances, and uninstall resets it to null.
	 */
	private static IMemoryHandler memoryHandler;

	protected abstract void basicRun() throws Exception;

	private TestResult result;

	public Test() {
		this.result = CompositeTestResult.create(this);
	}

	protected void combine(TestResult part) {
		this.result = TestResult.combine(this, this.result, part);
	}

	protected void failed(String message, Throwable e) {
		this.result = TestResult.combine(this,
				this.result, SimpleTestResult.failed(this, message, e));
	}

	protected void finished(String message) {
		this.result = TestResult.combine(this,
				this.result, SimpleTestResult.finished(this, message));
	}

	public String getReport() {
		return memoryHandler.getString();
	}

	public TestResult getResult() {
		return result;
	}

	public void install() {
		Yalf yalf = Yalf.get();
		IMemoryHandlerFactory factory = (IMemoryHandlerFactory) yalf
				.getFactory(IMemoryHandler.class);
		factory.setSize(1000);
		try {
			memoryHandler = (IMemoryHandler) factory.createHandler();
		} catch (IOException ex) {
		}
		Log.addHandler(memoryHandler);
	}

	public TestResult run() {
		try {
			basicRun();
		} catch (Exception e) {
			failed("unexpected", e);
		}
		return getResult();
	}

	public void setResult(TestResult result) {
		this.result = result;
	}

	public void uninstall() {
		Log.removeHandler(memoryHandler);
		memoryHandler.close();
		memoryHandler = null;
	}

}
