/*
 * Abstract CommonWizardFactory base for key store device wizards, with no members.
 */
package com.rentatix.security.device.keystore.common;

import com.rentatix.claptz.common.wizard.CommonWizardFactory;

public abstract class KeyStoreDeviceWizardFactory extends CommonWizardFactory {

}
