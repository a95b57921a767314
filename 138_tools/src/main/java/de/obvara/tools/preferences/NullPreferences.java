package de.obvara.tools.preferences;

/**
 * Preferences that keep nothing: every value reads as missing, writes are
 * ignored.
 */
public class NullPreferences implements IPreferences {

	/**
	 * Holds no state, so one shared instance serves every caller.
	 */
	public static final NullPreferences ACTIVE = new NullPreferences();

	public NullPreferences() {
		super();
	}

	@Override
	public IPreferences[] children() {
		return new IPreferences[0];
	}

	@Override
	public String[] childrenNames() {
		return new String[0];
	}

	@Override
	public void flush() {
		// nothing to store
	}

	@Override
	public String get(String key) {
		return null;
	}

	@Override
	public String get(String key, String def) {
		return def;
	}

	@Override
	public boolean getBoolean(String key) {
		return false;
	}

	@Override
	public boolean getBoolean(String key, boolean def) {
		return def;
	}

	@Override
	public double getDouble(String key, double def) {
		return def;
	}

	@Override
	public float getFloat(String key, float def) {
		return def;
	}

	@Override
	public int getInt(String key) {
		return 0;
	}

	@Override
	public int getInt(String key, int def) {
		return def;
	}

	@Override
	public long getLong(String key) {
		return 0;
	}

	@Override
	public long getLong(String key, long def) {
		return def;
	}

	@Override
	public String[] keys() {
		return new String[0];
	}

	@Override
	public String name() {
		// The empty name, as for a root.
		return ""; //$NON-NLS-1$
	}

	@Override
	public IPreferences node(String path) {
		// Every path gives this same node, yet nodeExists(String) still answers false.
		return this;
	}

	@Override
	public boolean nodeExists(String path) {
		return false;
	}

	@Override
	public IPreferences parent() {
		// null, so code walking up to the root stops at once.
		return null;
	}

	@Override
	public void put(String key, boolean value) {
		// ignored
	}

	@Override
	public void put(String key, double value) {
		// ignored
	}

	@Override
	public void put(String key, float value) {
		// ignored
	}

	@Override
	public void put(String key, int value) {
		// ignored
	}

	@Override
	public void put(String key, long value) {
		// ignored
	}

	@Override
	public void put(String key, String value) {
		// ignored
	}

	@Override
	public void putBoolean(String key, boolean value) {
		// ignored
	}

	@Override
	public void remove(String key) {
		// ignored
	}

	@Override
	public void removeNode() {
		// ignored
	}

	@Override
	public IPreferences restrict(String scope) {
		// Accepts any scope name and never throws, unlike PreferencesAdapter.
		return this;
	}

	@Override
	public void setModifierString(String key, String modifier) {
		// ignored
	}
}
