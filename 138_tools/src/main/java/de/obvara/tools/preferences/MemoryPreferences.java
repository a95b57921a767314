package de.obvara.tools.preferences;

import java.util.HashMap;
import java.util.Map;
import java.util.prefs.AbstractPreferences;

/**
 * A preferences tree kept in memory only, for example for default values.
 */
public class MemoryPreferences extends AbstractPreferences {

	/**
	 * Not synchronized itself: AbstractPreferences calls the SPI methods while holding the lock of
	 * this node.
	 */
	private final Map<String, String> values = new HashMap<>();

	/**
	 * A new root.
	 */
	public MemoryPreferences() {
		this(null, ""); //$NON-NLS-1$
	}

	protected MemoryPreferences(MemoryPreferences parent, String name) {
		super(parent, name);
	}

	@Override
	protected AbstractPreferences childSpi(String name) {
		return new MemoryPreferences(this, name);
	}

	@Override
	protected String[] childrenNamesSpi() {
		// Children live only in the child cache of AbstractPreferences, which childrenNames() adds
		// to this empty list.
		return new String[0];
	}

	@Override
	protected void flushSpi() {
		// nothing to store
	}

	@Override
	protected String getSpi(String key) {
		return values.get(key);
	}

	@Override
	protected String[] keysSpi() {
		return values.keySet().toArray(new String[values.size()]);
	}

	@Override
	protected void putSpi(String key, String value) {
		values.put(key, value);
	}

	@Override
	protected void removeNodeSpi() {
		// Children are removed by AbstractPreferences before this node, so only the values are
		// left to drop.
		values.clear();
	}

	@Override
	protected void removeSpi(String key) {
		values.remove(key);
	}

	@Override
	protected void syncSpi() {
		// nothing to read
	}
}
