/*
 * Holds one static outlet, and get returns null until set is called.
 */
package com.rentatix.claptz.common.preferences;

public class PreferencesPageOutlet {
	static private IPreferencesPageOutlet ACTIVE;

	public static IPreferencesPageOutlet get() {
		return ACTIVE;
	}

	public static void set(IPreferencesPageOutlet outlet) {
		ACTIVE = outlet;
	}

}
