package com.rentatix.claptz.stage.main;

/**
 * Holds the stage of this process; null while none was launched.
 */
public final class Stage {

	private static IStage ACTIVE;

	/**
	 * Synchronized, so a stage set on one thread is seen by the others.
	 */
	public static synchronized IStage get() {
		return ACTIVE;
	}

	public static synchronized void set(IStage stage) {
		ACTIVE = stage;
	}

	private Stage() {
		super();
	}
}
