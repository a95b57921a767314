/*
 * Properties dialog type; adds nothing to the settings dialog contract.
 */
package com.rentatix.claptz.common.properties;

import com.rentatix.claptz.common.settings.ISettingsDialog;

public interface IPropertiesDialog extends ISettingsDialog {
}
