/*
 * Exposes a ConfigurableEnvironment as a read-only tree of preference nodes: dotted property names
 * become node paths, and the last segment of each name becomes a key. The root node (no parent)
 * scans every enumerable property source once. It stores the canonicalized names with their values
 * in a map that all descendant nodes share, and records which names fall under its path prefix.
 * Each child then narrows its parent's name set by its own longer prefix. Nodes fill themselves
 * lazily on the first childrenNamesSpi, childSpi, getSpi or keysSpi call, and write, remove, flush
 * and sync do nothing.
 */
package de.obvara.spring.preferences;

import de.obvara.spring.tools.IPathCanonicalizer;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.prefs.AbstractPreferences;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.EnumerablePropertySource;
import org.springframework.core.env.PropertySource;

/**
 * Read only {@link Preferences} using a {@link ConfigurableEnvironment} as
 * source.
 */
public class SpringPreferences extends AbstractPreferences {

	private ConfigurableEnvironment environment;
	private Map<String, String> properties;
	private Set<String> children;
	private Set<String> keys;
	/**
	 * Canonicalized full property names under this node's prefix; a child's initNode reads its
	 * parent's set, so the parent must be initialized first, which childSpi ensures by calling
	 * initNode before creating the child.
	 */
	private Set<String> subset;
	/**
	 * Dotted prefix of this node inside the property names; at an empty path prefixed returns the
	 * name unchanged, so a root with path "" sees every property.
	 */
	private final String path;

	private final IPathCanonicalizer canonicalizer;

	protected SpringPreferences(ConfigurableEnvironment environment, IPathCanonicalizer canonicalizer, String path,
			String name) {
		super(null, name);
		this.environment = environment;
		this.path = path;
		this.canonicalizer = canonicalizer;
		this.properties = new HashMap<>();
	}

	protected SpringPreferences(ConfigurableEnvironment environment, SpringPreferences parent, String path,
			String name) {
		super(parent, name);
		this.environment = environment;
		this.path = path;
		// Children share the root's map rather than building their own, so the values loaded once
		// by the root serve every descendant.
		this.properties = parent.properties;
		this.canonicalizer = parent.canonicalizer;
	}

	@Override
	protected String[] childrenNamesSpi() throws BackingStoreException {
		initNode();
		return children.toArray(new String[children.size()]);
	}

	@Override
	protected AbstractPreferences childSpi(String name) {
		initNode();
		SpringPreferences result = new SpringPreferences(environment, this, prefixed(name), name);
		// A name with no matching properties still gives a node, flagged as new and added to
		// children so later listings include it.
		if (!children.contains(name)) {
			result.newNode = true;
			children.add(name);
		}
		return result;
	}

	@Override
	protected void flushSpi() throws BackingStoreException {
	}

	protected ConfigurableEnvironment getEnvironment() {
		return environment;
	}

	@Override
	protected String getSpi(String key) {
		initNode();
		String tmpKey = canonicalizer.canonicalize(key);
		// Example: at path "config" the key "k1" is canonicalized and then looked up as
		// "config.k1".
		return properties.get(prefixed(tmpKey));
	}

	protected void initNode() {
		// children doubles as the initialized flag: it stays null until the first run.
		if (children != null) {
			return;
		}
		String tmpPrefix = prefixed("");
		keys = new HashSet<>();
		children = new HashSet<>();
		subset = new HashSet<>();
		if (parent() == null) {
			for (PropertySource<?> propertySource : environment.getPropertySources()) {
				if (propertySource instanceof EnumerablePropertySource) {
					for (String key : ((EnumerablePropertySource) propertySource).getPropertyNames()) {
						String tmpKey = canonicalizer.canonicalize(key);
						if (tmpKey.startsWith(tmpPrefix)) {
							// The value is read through the environment under the original name,
							// so a name found in several sources gets the environment's winning,
							// placeholder-resolved value.
							String value = environment.getProperty(key);
							properties.put(tmpKey, value);
							subset.add(tmpKey);
						}
					}
				}
			}
			initSubset(subset, tmpPrefix);
		} else {
			initSubset(((SpringPreferences) parent()).subset, tmpPrefix);
		}
	}

	protected void initSubset(Set<String> tmp, String tmpPrefix) {
		for (String tmpKey : tmp) {
			if (tmpKey.startsWith(tmpPrefix)) {
				// Example: with prefix "config." the name "config.db.url" leaves "db.url" and adds
				// child "db", while "config.k1" leaves "k1" and adds key "k1".
				String tmpRest = tmpKey.substring(tmpPrefix.length());
				int pos = tmpRest.indexOf('.');
				if (pos >= 0) {
					children.add(tmpRest.substring(0, pos));
				} else {
					keys.add(tmpRest);
				}
				// For a root this adds names already in the set, which leaves it unchanged.
				subset.add(tmpKey);
			}
		}
	}

	@Override
	protected String[] keysSpi() throws BackingStoreException {
		initNode();
		return keys.toArray(new String[keys.size()]);
	}

	@Override
	public Preferences node(String path) {
		// Paths are canonicalized before the standard lookup, so they match the canonical names
		// that initNode stored.
		return super.node(canonicalizer.canonicalize(path));
	}

	@Override
	public boolean nodeExists(String path) throws BackingStoreException {
		return super.nodeExists(canonicalizer.canonicalize(path));
	}

	protected String prefixed(String name) {
		// Example: path "config" and name "db" give "config.db".
		return path.isEmpty() ? name : path + "." + name;
	}

	@Override
	protected void putSpi(String key, String value) {
	}

	@Override
	protected void removeNodeSpi() throws BackingStoreException {
	}

	@Override
	protected void removeSpi(String key) {
	}

	@Override
	protected void syncSpi() throws BackingStoreException {
	}

}
