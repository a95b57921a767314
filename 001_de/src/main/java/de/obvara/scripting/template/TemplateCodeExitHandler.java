package de.obvara.scripting.template;

import de.obvara.scripting.api.ILanguage;
import de.obvara.scripting.codeexit.LiteralCodeExitHandler;

/**
 * A code exit handler used for evaluating template expressions.
 * 
 */
public class TemplateCodeExitHandler extends LiteralCodeExitHandler {

	/**
	 * Name under which this handler is identified.
	 */
	public static final String CODEEXIT_TEMPLATE = "Template";

	public TemplateCodeExitHandler() {
		super();
	}

	public TemplateCodeExitHandler(ILanguage language) {
		super(language);
	}

	/**
	 * @return Returns the codeExitExtension.
	 */
	@Override
	protected String getCodeExitExtension() {
		// Code exits handled here use the template suffix, the same as template files.
		return "tpl";
	}

}
