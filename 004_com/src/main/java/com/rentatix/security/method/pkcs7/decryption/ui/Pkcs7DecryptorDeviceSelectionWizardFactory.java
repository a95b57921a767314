/*
 * Creates a Pkcs7DecryptorDeviceSelectionWizard for the given args. Pkcs7DocumentDecryptorWizard
 * finds this factory through ID, the class name, when it builds its device-selection step.
 */
package com.rentatix.security.method.pkcs7.decryption.ui;

import com.rentatix.claptz.common.wizard.IWizard;
import com.rentatix.security.app.decryption.ui.DecryptorDeviceSelectionWizardFactory;

import de.obvara.tools.functor.IArgs;

public class Pkcs7DecryptorDeviceSelectionWizardFactory extends
		DecryptorDeviceSelectionWizardFactory {

	public static final String ID = Pkcs7DecryptorDeviceSelectionWizardFactory.class.getName();

	public Pkcs7DecryptorDeviceSelectionWizardFactory() {
	}
	
	@Override
   protected IWizard basicCreateInstance(IArgs args) {
		return new Pkcs7DecryptorDeviceSelectionWizard(this, args);
	}
}
