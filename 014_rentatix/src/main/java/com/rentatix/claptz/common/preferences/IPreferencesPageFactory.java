/*
 * Marks settings page factories meant for preferences, adding no members of their own.
 */
package com.rentatix.claptz.common.preferences;

import com.rentatix.claptz.common.settings.ISettingsPageFactory;

public interface IPreferencesPageFactory extends ISettingsPageFactory {
}
