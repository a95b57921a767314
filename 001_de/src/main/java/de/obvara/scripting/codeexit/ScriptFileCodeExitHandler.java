/*
 * Treats the code exit's expanded, trimmed source as a file path and asks the language to load the
 * script at the file's absolute path.
 */
package de.obvara.scripting.codeexit;

import de.obvara.scripting.api.IExecutable;
import de.obvara.scripting.api.ILanguage;
import de.obvara.scripting.api.ScriptLoadException;
import de.obvara.tools.codeexit.CodeExit;
import de.obvara.tools.environment.file.FileEnvironment;
import de.obvara.tools.environment.file.IFileEnvironment;
import de.obvara.tools.functor.Args;

import java.io.File;

public class ScriptFileCodeExitHandler extends ScriptingCodeExitHandler {
	public static final String CODEEXIT_SCRIPTFILE = "ScriptFile";

	public ScriptFileCodeExitHandler() {
		super();
	}

	public ScriptFileCodeExitHandler(ILanguage language) {
		super(language);
	}

	@Override
	protected IExecutable createExecutable(CodeExit codeExit) throws ScriptLoadException {
		String pathString = codeExit.getSourceExpanded(Args.create()).trim();
		File file = new File(pathString);
		// A relative path is anchored at the owner's base directory when the owner is a file
		// environment, otherwise at the global file environment's base directory. For example,
		// "lib/x" with base directory /app becomes /app/lib/x.
		if (!file.isAbsolute()) {
			// try a relative path based on a file environment
			Object owner = codeExit.getOwner();
			if (owner instanceof IFileEnvironment) {
				file = new File(((IFileEnvironment) owner).getBaseDir(), pathString);
			} else {
				file = new File(FileEnvironment.get().getBaseDir(), pathString);
			}
		}

		return getLanguage().resolveExecutable(file.getAbsolutePath());
	}

}
