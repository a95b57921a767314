/*
 * Supplies additional signer arguments computed from a spec's existing arguments.
 */
package de.obvara.cloudsuite.gears.security.app;

import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

public interface IDefinitionsProvider {

	public IArgs getDefinitions(IArgs args) throws ObjectCreationException;
}
