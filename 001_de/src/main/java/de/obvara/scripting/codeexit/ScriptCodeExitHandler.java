/*
 * Treats the code exit's expanded, trimmed source as a script name and loads it. It first tries
 * the handler's owner-based search and, if that finds nothing, falls back to the language's own
 * resolver.
 */
package de.obvara.scripting.codeexit;

import de.obvara.scripting.api.IExecutable;
import de.obvara.scripting.api.ILanguage;
import de.obvara.scripting.api.ScriptLoadException;
import de.obvara.scripting.api.ScriptLoadNotFoundException;
import de.obvara.tools.codeexit.CodeExit;
import de.obvara.tools.functor.Args;

public class ScriptCodeExitHandler extends ScriptingCodeExitHandler {

	public static final String CODEEXIT_SCRIPT = "Script";

	public ScriptCodeExitHandler() {
		super();
	}

	public ScriptCodeExitHandler(ILanguage language) {
		super(language);
	}

	@Override
	protected IExecutable createExecutable(CodeExit codeExit) throws ScriptLoadException {
		IExecutable executable;
		String name = codeExit.getSourceExpanded(Args.create()).trim();
		try {
			executable = resolveExecutable(codeExit, name);
		} catch (ScriptLoadNotFoundException ex) {
			executable = getLanguage().resolveExecutable(name);
		}
		return executable;
	}
}
