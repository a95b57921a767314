/*
 * Creates EncryptorDeviceSelectionWizard instances, identified by ID (the class name), which
 * DeviceBasedDocumentEncryptorWizard passes to WizardTools.createWizard.
 */
package com.rentatix.security.app.encryption.ui;

import com.rentatix.claptz.common.wizard.CommonWizardFactory;
import com.rentatix.claptz.common.wizard.IWizard;

import de.obvara.tools.functor.IArgs;

public class EncryptorDeviceSelectionWizardFactory extends
		CommonWizardFactory {

	public static final String ID = EncryptorDeviceSelectionWizardFactory.class
			.getName();

	public EncryptorDeviceSelectionWizardFactory() {
		super();
	}

	@Override
	protected IWizard basicCreateInstance(IArgs args) {
		return new EncryptorDeviceSelectionWizard(this, args);
	}

}
