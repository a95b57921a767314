/*
 * Registry of card functions keyed by their name, where FunctionLauncherApp looks a function up.
 */
package de.obvara.security.smartcard.module.common;

import java.util.HashMap;
import java.util.Map;

public class CardModule {

	private final Map<String, CardFunction> functions = new HashMap<String, CardFunction>();

	public void addFunction(CardFunction function) {
		// Adding a second function with the same name replaces the first.
		functions.put(function.getName(), function);
	}

	public CardFunction getFunction(String name) {
		return functions.get(name);
	}

}
