package de.obvara.tools.preferences;

import java.util.prefs.BackingStoreException;

/**
 * A node of the preferences tree, with string values under keys and child
 * nodes.
 * <p>
 * Values live in scopes: a node reads a value from the first scope that
 * holds it (the user's scope before the "DEFAULT" scope, for example) and
 * writes to its first scope. {@link #restrict(String)} gives the view of a
 * single scope, for example to write defaults. A modifier "null" set with
 * {@link #setModifierString} for a key makes it read as <code>null</code>
 * even if a later scope holds a value.
 */
public interface IPreferences {

	/**
	 * The scope holding the default values.
	 */
	public static final String SCOPE_DEFAULT = "DEFAULT"; //$NON-NLS-1$

	/**
	 * One node for each name of childrenNames().
	 */
	public IPreferences[] children() throws BackingStoreException;

	public String[] childrenNames() throws BackingStoreException;

	/**
	 * Write the changes of this node and its children to the backing store.
	 */
	public void flush() throws BackingStoreException;

	/**
	 * The value of <code>key</code>, <code>null</code> if there is none.
	 */
	public String get(String key);

	/**
	 * The value of key, def if there is none.
	 */
	public String get(String key, String def);

	/**
	 * The boolean value of <code>key</code>, <code>false</code> if there is
	 * none.
	 */
	public boolean getBoolean(String key);

	/**
	 * def if key has no value; the shown implementations also return def for a value that is
	 * neither "true" nor "false".
	 */
	public boolean getBoolean(String key, boolean def);

	/**
	 * def if key has no value or it can not be parsed; the same holds for the getters below.
	 */
	public double getDouble(String key, double def);

	public float getFloat(String key, float def);

	/**
	 * The int value of <code>key</code>, 0 if there is none.
	 */
	public int getInt(String key);

	public int getInt(String key, int def);

	/**
	 * The long value of <code>key</code>, 0 if there is none.
	 */
	public long getLong(String key);

	public long getLong(String key, long def);

	/**
	 * The keys with a value in this node.
	 */
	public String[] keys() throws BackingStoreException;

	/**
	 * The name of this node.
	 */
	public String name();

	/**
	 * The node at <code>path</code>, created if needed; a path starting with
	 * "/" is taken from the root.
	 */
	public IPreferences node(String path);

	/**
	 * True if the node at path exists in any scope; unlike node(String), nothing is created.
	 */
	public boolean nodeExists(String path) throws BackingStoreException;

	/**
	 * The parent node, <code>null</code> for the root.
	 */
	public IPreferences parent();

	/**
	 * Values are stored in their string form; these setters write to the first scope only.
	 */
	public void put(String key, boolean value);

	public void put(String key, double value);

	public void put(String key, float value);

	public void put(String key, int value);

	public void put(String key, long value);

	/**
	 * Set the value of <code>key</code>; <code>null</code> removes it.
	 */
	public void put(String key, String value);

	/**
	 * Same as put(String, boolean).
	 */
	public void putBoolean(String key, boolean value);

	/**
	 * Same as {@link #put(String, int)}.
	 */
	default public void putInt(String key, int value) {
		put(key, value);
	}

	/**
	 * Remove the value of <code>key</code>.
	 */
	public void remove(String key);

	/**
	 * Remove this node and its children (in the scope written to).
	 */
	public void removeNode() throws BackingStoreException;

	/**
	 * This node restricted to <code>scope</code>.
	 */
	public IPreferences restrict(String scope);

	/**
	 * Set the modifier of <code>key</code>; <code>null</code> removes it.
	 */
	public void setModifierString(String key, String modifier);
}
