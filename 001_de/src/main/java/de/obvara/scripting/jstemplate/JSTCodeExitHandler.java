/*
 * Reports the template suffix as the code-exit extension by overriding one LiteralCodeExitHandler
 * hook; both constructors only forward to the superclass.
 */
package de.obvara.scripting.jstemplate;

import de.obvara.scripting.api.ILanguage;
import de.obvara.scripting.codeexit.LiteralCodeExitHandler;

public class JSTCodeExitHandler extends LiteralCodeExitHandler {
	public static final String CODEEXIT_JAVASCRIPTTEMPLATE = "JavaScriptTemplate";

	public JSTCodeExitHandler() {
		super();
	}

	/**
	 * @param language
	 */
	public JSTCodeExitHandler(final ILanguage language) {
		super(language);
	}

	@Override
	protected String getCodeExitExtension() {
		return JSTTemplate.FILE_SUFFIX;
	}
}
