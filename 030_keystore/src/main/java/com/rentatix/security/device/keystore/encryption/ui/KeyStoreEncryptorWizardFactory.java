/*
 * Factory that creates KeyStoreEncryptorWizard instances, passing itself and the call arguments.
 * Its ID is the class name, which the preference page uses to look it up, and getTargetFactoryId
 * returns KeyStoreEncryptorFactory.ID.
 */
package com.rentatix.security.device.keystore.encryption.ui;

import com.rentatix.claptz.common.wizard.IWizard;
import com.rentatix.security.device.keystore.common.KeyStoreDeviceWizardFactory;
import com.rentatix.security.device.keystore.encryption.KeyStoreEncryptorFactory;

import de.obvara.tools.functor.IArgs;

public class KeyStoreEncryptorWizardFactory extends KeyStoreDeviceWizardFactory {

    public static final String ID = KeyStoreEncryptorWizardFactory.class.getName();

    @Override
    protected IWizard basicCreateInstance(IArgs args) {
        return new KeyStoreEncryptorWizard(this, args);
    }

    public String getTargetFactoryId() {
        return KeyStoreEncryptorFactory.ID;
    }

}
