/*
 * Resolves names by asking its resolvers in the order they were added and returning the first hit.
 * Results are cached through the inherited resolveExecutable.
 */
package de.obvara.scripting.common;

import de.obvara.scripting.api.IExecutable;
import de.obvara.scripting.api.IExecutableResolver;
import de.obvara.scripting.api.ScriptLoadException;
import de.obvara.scripting.api.ScriptLoadIOException;
import de.obvara.scripting.api.ScriptLoadNotFoundException;

import java.util.ArrayList;
import java.util.List;

public class CompositeResolver extends AbstractResolver {

	private List resolvers = new ArrayList();

	public boolean addResolver(IExecutableResolver resolver) {
		if (resolver == this) {
			throw new IllegalArgumentException("can not delegate to myself");
		}
		// The cache is cleared whenever the resolver list changes, because a name cached earlier
		// may now resolve differently.
		clearCache();
		return resolvers.add(resolver);
	}

	@Override
	protected IExecutable basicResolveExecutable(String name) throws ScriptLoadException {
		for (IExecutableResolver resolver : (List<IExecutableResolver>) resolvers) {
			try {
				// Not-found moves on to the next resolver. Any other load error stops the search,
				// and non-load exceptions are wrapped as I/O errors.
				return resolver.resolveExecutable(name);
			} catch (ScriptLoadNotFoundException e) {
				continue;
			} catch (ScriptLoadException se) {
				// prevent the re-throwing of ScriptLoadExceptions as
				// ScriptLoadIOExceptions...
				throw se;
			} catch (Exception e) {
				throw new ScriptLoadIOException("", e);
			}
		}
		throw new ScriptLoadNotFoundException(name);
	}

	public void clear() {
		clearCache();
		resolvers.clear();
	}

	public List getResolvers() {
		return new ArrayList(resolvers);
	}

	public boolean removeResolver(IExecutableResolver resolver) {
		clearCache();
		return resolvers.remove(resolver);
	}

}
