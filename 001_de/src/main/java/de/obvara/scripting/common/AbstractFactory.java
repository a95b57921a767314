/*
 * Gives factories a check that rejects a locator as not found, under its full name, when its
 * lowercased type is not among what this factory supports.
 */
package de.obvara.scripting.common;

import de.obvara.scripting.api.IExecutableFactory;
import de.obvara.scripting.api.ScriptLoadNotFoundException;
import de.obvara.scripting.api.ScriptingTools;
import de.obvara.tools.locator.ILocator;

public abstract class AbstractFactory implements IExecutableFactory {

	protected void checkSupport(ILocator locator) throws ScriptLoadNotFoundException {
		if (!ScriptingTools.supports(this, locator.getType().toLowerCase())) {
			throw new ScriptLoadNotFoundException(locator.getFullName());
		}
	}
}
