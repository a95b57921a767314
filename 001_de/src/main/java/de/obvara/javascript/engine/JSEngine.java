/*
 * Holds one process-wide active engine; get returns null until set is called.
 */
package de.obvara.javascript.engine;

public class JSEngine {

	private static IJSEngine ACTIVE;

	public static IJSEngine get() {
		return ACTIVE;
	}

	public static void set(IJSEngine activeInterpreter) {
		ACTIVE = activeInterpreter;
	}

}
