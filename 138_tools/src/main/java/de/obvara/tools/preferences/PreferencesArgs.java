package de.obvara.tools.preferences;

import de.obvara.tools.functor.Args;

/**
 * Arguments holding the values of a preferences node (child nodes as nested
 * arguments), read when created.
 */
public class PreferencesArgs extends Args {

	private static final long serialVersionUID = 1L;

	public PreferencesArgs(IPreferences preferences) {
		super();
		// Read once here; later changes to the preferences are not seen.
		PreferencesTools.mergeArgs(preferences, this);
	}
}
