package de.obvara.tools.file;

import java.util.ArrayList;
import java.util.List;

/**
 * An {@link IPathFilter} with include and exclude wildcard patterns. A path is
 * accepted if it matches an include pattern (or there are none) and no
 * exclude pattern. Paths are compared with "/" as separator.
 */
public class PathFilter implements IPathFilter {

	private final List<String> includes = new ArrayList<>();

	private final List<String> excludes = new ArrayList<>();

	private final WildcardMatch match = new WildcardMatch();

	public PathFilter() {
		super();
	}

	@Override
	public boolean accept(String path) {
		if (path == null) {
			return false;
		}
		// Paths and patterns both use '/', so a '\' in either one still matches.
		String normalized = path.replace('\\', '/');
		// With no include patterns every path is included, and an exclude always wins over an
		// include.
		boolean included = includes.isEmpty();
		for (String include : includes) {
			if (matches(include, normalized)) {
				included = true;
				break;
			}
		}
		if (!included) {
			return false;
		}
		for (String exclude : excludes) {
			if (matches(exclude, normalized)) {
				return false;
			}
		}
		return true;
	}

	public void addExclude(String pattern) {
		excludes.add(pattern.trim().replace('\\', '/'));
	}

	public void addInclude(String pattern) {
		includes.add(pattern.trim().replace('\\', '/'));
	}

	public List<String> getExcludes() {
		// The lists themselves are returned, so changes through them change the filter.
		return excludes;
	}

	public List<String> getIncludes() {
		return includes;
	}

	protected boolean matches(String pattern, String path) {
		if (match.match(pattern, path)) {
			return true;
		}
		// a pattern without path matches the last element of the path
		if (pattern.indexOf('/') == -1) {
			// So "*.txt" accepts "a/b/c.txt". A pattern with '/' must match the whole path, where
			// '*' also crosses '/'.
			return match.match(pattern, PathTools.getName(path));
		}
		return false;
	}
}
