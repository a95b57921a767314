package de.obvara.tools.preferences;

import de.obvara.tools.valueholder.IValueHolder;

/**
 * A boolean value kept in preferences, for example the state of a "do not
 * show again" toggle.
 */
public class BooleanPrefValueHolder implements IValueHolder<Boolean> {

	private final boolean defaultValue;

	private final String key;

	private final IPreferences preferences;

	public BooleanPrefValueHolder(IPreferences preferences, String key,
			boolean defaultValue) {
		super();
		this.preferences = preferences;
		this.key = key;
		this.defaultValue = defaultValue;
	}

	@Override
	public Boolean get() {
		return preferences.getBoolean(key, defaultValue);
	}

	@Override
	public Boolean set(Boolean value) {
		// Read before writing so the caller gets the value that was in effect, the default
		// included.
		Boolean old = get();
		if (value == null) {
			// A null value removes the key, so later reads fall back to another scope or to
			// defaultValue.
			preferences.remove(key);
		} else {
			preferences.putBoolean(key, value.booleanValue());
		}
		return old;
	}
}
