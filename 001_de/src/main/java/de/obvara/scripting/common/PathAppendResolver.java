/*
 * Wraps another resolver so that each name it resolves first gets a fixed path prepended, joined
 * with a slash.
 */
package de.obvara.scripting.common;

import de.obvara.scripting.api.IExecutable;
import de.obvara.scripting.api.IExecutableResolver;
import de.obvara.scripting.api.ScriptLoadException;
import de.obvara.tools.string.StringTools;

/**
 * A resolver that prepends a path to the request.
 * 
 */
public class PathAppendResolver implements IExecutableResolver {

	final private String path;

	final private IExecutableResolver resolver;

	public PathAppendResolver(IExecutableResolver resolver, String path) {
		super();
		this.path = path;
		this.resolver = resolver;
	}

	public String getPath() {
		return path;
	}

	public IExecutableResolver getResolver() {
		return resolver;
	}

	public IExecutable resolveExecutable(String name)
			throws ScriptLoadException {

		// An empty path passes the name through unchanged, so no leading slash is added. For
		// example, path "lib" and name "x" ask the wrapped resolver for "lib/x".
		if (StringTools.isEmpty(path)) {
			return resolver.resolveExecutable(name);
		}
		return resolver.resolveExecutable(path + '/' + name);
	}

}
