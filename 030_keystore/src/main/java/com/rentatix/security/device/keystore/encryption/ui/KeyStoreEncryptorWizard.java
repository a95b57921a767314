/*
 * Key store wizard for encryption that uses the lock icon as its default image. After the base
 * device wizard's start steps have run, it adds a certificate page marked as not skippable, so the
 * user must pass through the certificate choice.
 */
package com.rentatix.security.device.keystore.encryption.ui;

import com.rentatix.claptz.common.wizard.IWizardFactory;
import com.rentatix.security.device.keystore.common.KeyStoreDeviceWizard;

import de.obvara.tools.functor.IArgs;
import de.obvara.tools.yalf.api.ILogger;

public class KeyStoreEncryptorWizard extends KeyStoreDeviceWizard {

    @SuppressWarnings("unused")
    private static final ILogger Log = PACKAGE.Log;

    public KeyStoreEncryptorWizard(IWizardFactory factory, IArgs args) {
        super(factory, args);
        setDefaultImageName("icons/lock");
    }

    @Override
    protected void basicStart() {
        super.basicStart();

        CertificatePage pageCertificates = new CertificatePage();
        pageCertificates.setMayBeSkipped(false);
        addPage(pageCertificates);
    }

}
