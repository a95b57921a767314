/*
 * Builds an executable from script text held directly in the code exit. The source becomes an
 * in-memory locator named after the exit, and the language compiles it. Names the script looks up
 * go back through the handler's owner-based resolveExecutable search for this same code exit.
 */
package de.obvara.scripting.codeexit;

import de.obvara.scripting.api.IExecutable;
import de.obvara.scripting.api.IExecutableResolver;
import de.obvara.scripting.api.ILanguage;
import de.obvara.scripting.api.ScriptLoadException;
import de.obvara.tools.codeexit.CodeExit;
import de.obvara.tools.locator.StringLocator;
import de.obvara.tools.string.StringTools;

public abstract class LiteralCodeExitHandler extends ScriptingCodeExitHandler {

	public LiteralCodeExitHandler() {
		super();
	}

	public LiteralCodeExitHandler(ILanguage language) {
		super(language);
	}

	@Override
	protected IExecutable createExecutable(CodeExit codeExit) throws ScriptLoadException {
		// An empty source yields null rather than an error, which perform treats as nothing to
		// run.
		if (StringTools.isEmpty(codeExit.getSource())) {
			return null;
		}
		StringLocator locator = new StringLocator(codeExit.getSource(), codeExit.getName(), getCodeExitExtension());
		LiteralCodeExitResolver executableResolver = new LiteralCodeExitResolver(codeExit);
		return getLanguage().createExecutable(executableResolver, locator, null);
	}

	/**
	 * Binds each lookup to the code exit it was created for, so names resolve against that exit's
	 * owner.
	 */
	class LiteralCodeExitResolver implements IExecutableResolver {
		private final CodeExit codeExit;

		public LiteralCodeExitResolver(CodeExit codeExit) {
			super();
			this.codeExit = codeExit;
		}

		@Override
		public IExecutable resolveExecutable(String name) throws ScriptLoadException {
			return LiteralCodeExitHandler.this.resolveExecutable(codeExit, name);
		}
	}

}
