/*
 * PKCS#7 document decryption wizard whose only specialisation is its device-selection step. It
 * builds that sub-wizard through the factory registered under
 * Pkcs7DecryptorDeviceSelectionWizardFactory.ID and passes on its own args, which carry the
 * certificate filter added by Pkcs7DocumentDecryptorWizardFactory.
 */
package com.rentatix.security.method.pkcs7.decryption.ui;

import com.rentatix.claptz.common.wizard.IWizardFactory;
import com.rentatix.claptz.common.wizard.WizardTools;
import com.rentatix.security.app.decryption.ui.DeviceBasedDocumentDecryptorWizard;
import com.rentatix.security.app.decryption.ui.IDeviceSelectionWizard;

import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

public class Pkcs7DocumentDecryptorWizard extends DeviceBasedDocumentDecryptorWizard {
	
	public Pkcs7DocumentDecryptorWizard(IWizardFactory wizardFactory, IArgs args) {
		super(wizardFactory, args);
	}
	
	@Override
	protected IDeviceSelectionWizard createDeviceSelectionWizard() throws ObjectCreationException {
		// The cast requires that the created wizard implements IDeviceSelectionWizard, which
		// Pkcs7DecryptorDeviceSelectionWizard does.
		return (IDeviceSelectionWizard) WizardTools.createWizard(Pkcs7DecryptorDeviceSelectionWizardFactory.ID, getArgs());
	}
}
