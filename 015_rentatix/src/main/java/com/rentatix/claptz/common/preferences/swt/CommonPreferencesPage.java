/*
 * A settings page bound to a preferences store. getPreferences creates the store once, after
 * asking a synchronizing support to store its state, and pageCommit asks the same support to
 * restore it. Without a support, the page works on NullPreferences.
 */
package com.rentatix.claptz.common.preferences.swt;

import com.rentatix.claptz.common.settings.ISettingsContext;
import com.rentatix.claptz.common.settings.swt.CommonSettingsPage;

import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.IPreferencesSupport;
import de.obvara.tools.preferences.IPreferencesSyncher;
import de.obvara.tools.preferences.NullPreferences;

public abstract class CommonPreferencesPage extends CommonSettingsPage {
	
	private IPreferences preferences;
	
	public CommonPreferencesPage() {
		super();
	}

	public CommonPreferencesPage(String title) {
		super(title);
	}

	protected IPreferences createPreferences() {
		if (getPreferencesSupport() == null) {
			return new NullPreferences();
		} else {
			return getPreferencesSupport().getPreferences();
		}
	}

	final public IPreferences getPreferences() {
		if (preferences == null) {
			// The store call runs only on first access, before the preferences object is created.
			// If createPreferences returns null, the whole block runs again on the next call.
			if (getPreferencesSupport() instanceof IPreferencesSyncher) {
				((IPreferencesSyncher)getPreferencesSupport()).preferencesStore();
			}
			preferences = createPreferences();
		}
		return preferences;
	}

	protected IPreferencesSupport getPreferencesSupport() {
		return null;
	}

	/**
	 * Commit the page. If the preferences support is an
	 * {@link IPreferencesSyncher}, its preferences are restored.
	 * 
	 * @return always true
	 */
	protected boolean pageCommit() {
		if (getPreferencesSupport() instanceof IPreferencesSyncher) {
			((IPreferencesSyncher)getPreferencesSupport()).preferencesRestore();
		}
		return true;
	}

	@Override
	public boolean supports(ISettingsContext context) {
		return true;
	}

}
