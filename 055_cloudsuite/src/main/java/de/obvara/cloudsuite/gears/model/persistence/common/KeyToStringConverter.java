package de.obvara.cloudsuite.gears.model.persistence.common;

/**
 * Interpret the key as a string.
 */
public class KeyToStringConverter implements IKeyConverter {

	@Override
	public String convert(Object key) {
		// A null key stays null so callers can tell "no key" apart from the text "null".
		if (key == null) {
			return null;
		}
		return String.valueOf(key);
	}

}
