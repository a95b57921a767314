package com.rentatix.claptz.stage.main;

/**
 * The stage: the running product in this process, as started from its command line.
 */
public interface IStage {

	/**
	 * The name of the stage as shown to the user (for instance as title of the preferences).
	 */
	public String getName();
}
