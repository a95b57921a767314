package de.obvara.tools.preferences;

import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * The standard {@link IPreferences}: a node of one or more
 * {@link Preferences} trees, one per scope, read in order and written to the
 * first.
 * <p>
 * An adapter for a single tree gets two scopes: "USER" (the tree) and
 * "DEFAULT", a tree in memory shared by all adapters of the same tree.
 */
public class PreferencesAdapter implements IPreferences {

	/**
	 * The suffix of the key that holds the modifier of a key.
	 */
	private static final String MODIFIER_SUFFIX = "#modifier"; //$NON-NLS-1$

	private static final String MODIFIER_NULL = "null"; //$NON-NLS-1$

	public static final String SCOPE_USER = "USER"; //$NON-NLS-1$

	/**
	 * One memory tree of defaults per root, keyed by identity of the root node; entries are never
	 * removed.
	 */
	private static final Map<Preferences, Preferences> DEFAULTS = new IdentityHashMap<>();

	private static Preferences defaultsFor(Preferences preferences) {
		Preferences root = preferences;
		// Walks to the root so every node of one tree maps to the same default tree.
		while (root.parent() != null) {
			root = root.parent();
		}
		Preferences defaultRoot;
		// The map is not thread safe and adapters may be created from any thread.
		synchronized (DEFAULTS) {
			defaultRoot = DEFAULTS.computeIfAbsent(root,
					k -> new MemoryPreferences());
		}
		// The node at the same absolute path, created if needed: user node "/a/b" pairs with
		// default node "/a/b".
		return defaultRoot.node(preferences.absolutePath());
	}

	private final Preferences[] nodes;

	private final PreferencesAdapter parent;

	private final String[] scopes;

	/**
	 * An adapter for <code>preferences</code> with the scopes "USER" and
	 * "DEFAULT".
	 * 
	 * @param parent
	 *            the adapter of the parent node, <code>null</code> for a root
	 * @param preferences
	 *            the node
	 */
	public PreferencesAdapter(PreferencesAdapter parent, Preferences preferences) {
		this(parent, new String[] { SCOPE_USER, SCOPE_DEFAULT },
				new Preferences[] { preferences, defaultsFor(preferences) });
	}

	/**
	 * An adapter for the nodes of several scopes.
	 * 
	 * @param parent
	 *            the adapter of the parent node, <code>null</code> for a root
	 * @param scopes
	 *            the scope names in lookup order, the first is written to
	 * @param nodes
	 *            the node of each scope
	 */
	public PreferencesAdapter(PreferencesAdapter parent, String[] scopes,
			Preferences[] nodes) {
		super();
		this.parent = parent;
		this.scopes = scopes;
		this.nodes = nodes;
	}

	@Override
	public IPreferences[] children() throws BackingStoreException {
		String[] names = childrenNames();
		IPreferences[] result = new IPreferences[names.length];
		for (int i = 0; i < names.length; i++) {
			result[i] = node(names[i]);
		}
		return result;
	}

	@Override
	public String[] childrenNames() throws BackingStoreException {
		// Keeps the order of the scopes and lists a child present in several scopes once.
		Set<String> result = new LinkedHashSet<>();
		for (Preferences node : nodes) {
			result.addAll(Arrays.asList(node.childrenNames()));
		}
		return result.toArray(new String[result.size()]);
	}

	@Override
	public void flush() throws BackingStoreException {
		writeNode().flush();
	}

	@Override
	public String get(String key) {
		// Scopes are searched in order. A value in a scope wins over a modifier in that scope, and
		// a "null" modifier stops the search. For example, "k#modifier"="null" in USER and "k"="x"
		// in DEFAULT make get("k") return null.
		for (Preferences node : nodes) {
			String value = node.get(key, null);
			if (value != null) {
				return value;
			}
			if (MODIFIER_NULL.equals(node.get(key + MODIFIER_SUFFIX, null))) {
				return null;
			}
		}
		return null;
	}

	@Override
	public String get(String key, String def) {
		String value = get(key);
		return value == null ? def : value;
	}

	@Override
	public boolean getBoolean(String key) {
		return getBoolean(key, false);
	}

	@Override
	public boolean getBoolean(String key, boolean def) {
		String value = get(key);
		if (value == null) {
			return def;
		}
		// Trimmed and case-insensitive: " TRUE " reads as true; "yes" or "1" give def.
		value = value.trim();
		if ("true".equalsIgnoreCase(value)) { //$NON-NLS-1$
			return true;
		}
		if ("false".equalsIgnoreCase(value)) { //$NON-NLS-1$
			return false;
		}
		return def;
	}

	@Override
	public double getDouble(String key, double def) {
		String value = get(key);
		try {
			// Parse failures give def rather than an exception.
			return value == null ? def : Double.parseDouble(value.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	@Override
	public float getFloat(String key, float def) {
		String value = get(key);
		try {
			return value == null ? def : Float.parseFloat(value.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	@Override
	public int getInt(String key) {
		return getInt(key, 0);
	}

	@Override
	public int getInt(String key, int def) {
		String value = get(key);
		try {
			// "12 " reads as 12; "1.5" and "3000000000" (beyond int range) give def.
			return value == null ? def : Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	@Override
	public long getLong(String key) {
		return getLong(key, 0);
	}

	@Override
	public long getLong(String key, long def) {
		String value = get(key);
		try {
			return value == null ? def : Long.parseLong(value.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	@Override
	public String[] keys() throws BackingStoreException {
		Set<String> result = new LinkedHashSet<>();
		for (Preferences node : nodes) {
			for (String key : node.keys()) {
				// Modifier entries are bookkeeping, not values, so they are never listed.
				if (!key.endsWith(MODIFIER_SUFFIX)) {
					result.add(key);
				}
			}
		}
		return result.toArray(new String[result.size()]);
	}

	@Override
	public String name() {
		// The name of the first scope's node; all scopes use the same path.
		return nodes[0].name();
	}

	@Override
	public IPreferences node(String path) {
		Preferences[] children = new Preferences[nodes.length];
		for (int i = 0; i < nodes.length; i++) {
			// The node is created in every scope, so each scope has a node at the same path.
			children[i] = nodes[i].node(path);
		}
		PreferencesAdapter childParent = this;
		// A path with "/" does not name a direct child, so the adapter gets no parent and parent()
		// builds one from the nodes.
		if (path.startsWith("/") || path.contains("/")) { //$NON-NLS-1$ //$NON-NLS-2$
			childParent = null;
		}
		return new PreferencesAdapter(childParent, scopes, children);
	}

	@Override
	public boolean nodeExists(String path) throws BackingStoreException {
		for (Preferences node : nodes) {
			if (node.nodeExists(path)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public IPreferences parent() {
		if (parent != null) {
			return parent;
		}
		// Only the first scope decides whether this is a root.
		if (nodes[0].parent() == null) {
			return null;
		}
		Preferences[] parents = new Preferences[nodes.length];
		for (int i = 0; i < nodes.length; i++) {
			parents[i] = nodes[i].parent();
		}
		// The parents of all scopes at the same level, in a new adapter that itself has no parent
		// adapter.
		return new PreferencesAdapter(null, scopes, parents);
	}

	@Override
	public void put(String key, boolean value) {
		put(key, String.valueOf(value));
	}

	@Override
	public void put(String key, double value) {
		put(key, String.valueOf(value));
	}

	@Override
	public void put(String key, float value) {
		put(key, String.valueOf(value));
	}

	@Override
	public void put(String key, int value) {
		put(key, String.valueOf(value));
	}

	@Override
	public void put(String key, long value) {
		put(key, String.valueOf(value));
	}

	@Override
	public void put(String key, String value) {
		// Removes from the first scope only; a value in a later scope becomes visible again.
		if (value == null) {
			writeNode().remove(key);
		} else {
			writeNode().put(key, value);
		}
	}

	@Override
	public void putBoolean(String key, boolean value) {
		put(key, String.valueOf(value));
	}

	@Override
	public void remove(String key) {
		writeNode().remove(key);
	}

	@Override
	public void removeNode() throws BackingStoreException {
		// Only the first scope's node is removed; the nodes of other scopes, such as DEFAULT,
		// stay.
		writeNode().removeNode();
	}

	@Override
	public IPreferences restrict(String scope) {
		for (int i = 0; i < scopes.length; i++) {
			if (scopes[i].equals(scope)) {
				// A single scope view without parent adapter: reads and writes touch only that
				// scope, for example SCOPE_DEFAULT to write defaults.
				return new PreferencesAdapter(null, new String[] { scope },
						new Preferences[] { nodes[i] });
			}
		}
		// Unknown scope names are rejected rather than mapped to an empty view.
		throw new IllegalArgumentException("no scope " + scope); //$NON-NLS-1$
	}

	@Override
	public void setModifierString(String key, String modifier) {
		// Stored as the ordinary key "key#modifier" in the first scope; a null modifier removes
		// that key through put.
		put(key + MODIFIER_SUFFIX, modifier);
	}

	@Override
	public String toString() {
		return "preferences " + nodes[0].absolutePath(); //$NON-NLS-1$
	}

	protected Preferences writeNode() {
		// Every write and removal goes to the first scope's node.
		return nodes[0];
	}
}
