/*
 * Runs a script file through the "ScriptFile" code exit, identified by the locator's full name,
 * passing arguments and args unchanged.
 */
package com.rentatix.scripting.common;

import de.obvara.tools.codeexit.CodeExitTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.locator.ILocator;

public class ScriptingTools {

	private ScriptingTools() {
		super();
	}

	public static Object perform(ILocator locator, Object arguments, Args args) throws FunctorException {
		return CodeExitTools.perform("ScriptFile", locator.getFullName(), arguments, args);
	}
}
