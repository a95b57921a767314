/*
 * Specializes the literal code-exit handler for JavaScript by supplying the "js" extension, and
 * passes an optional language through to the base constructor.
 */
package de.obvara.scripting.javascript.mozilla;

import de.obvara.scripting.api.ILanguage;
import de.obvara.scripting.codeexit.LiteralCodeExitHandler;

public class JSCodeExitHandler extends LiteralCodeExitHandler {

	public static final String CODEEXIT_JAVASCRIPT = "JavaScript";

	public JSCodeExitHandler() {
		super();
	}

	public JSCodeExitHandler(ILanguage language) {
		super(language);
	}

	@Override
	protected String getCodeExitExtension() {
		return "js";
	}
}
