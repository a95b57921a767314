/*
 * Factory for card functions whose body is a script: the function delegates to a CodeExit that
 * holds the source and a JSCodeExitHandler.
 */
package de.obvara.security.smartcard.module.js;

import de.obvara.security.smartcard.module.common.CardFunction;
import de.obvara.tools.codeexit.CodeExit;

public class JCardTools {

	public static CardFunction create(String name, String source) {
		CardFunction function = new CardFunction();
		function.setName(name);
		CodeExit codeExit = new CodeExit();
		codeExit.setSource(source);
		codeExit.setHandler(new JSCodeExitHandler());
		function.setDelegate(codeExit);
		return function;
	}

	/**
	 * Private so that the class offers only its static factory.
	 */
	private JCardTools() {
		super();
	}
}
