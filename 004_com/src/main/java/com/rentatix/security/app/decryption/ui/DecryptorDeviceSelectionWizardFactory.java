/*
 * Wizard factory registered under its own class name. Each instance it creates is a new
 * DecryptorDeviceSelectionWizard bound to this factory and to the given args.
 */
package com.rentatix.security.app.decryption.ui;

import com.rentatix.claptz.common.wizard.CommonWizardFactory;
import com.rentatix.claptz.common.wizard.IWizard;

import de.obvara.tools.functor.IArgs;

public class DecryptorDeviceSelectionWizardFactory extends CommonWizardFactory {

	/** constant service identifier */
	public static final String ID = DecryptorDeviceSelectionWizardFactory.class.getName();

	/**
	 * @see com.rentatix.claptz.common.wizard.CommonWizardFactory#basicCreateInstance(de.obvara.tools.functor.IArgs)
	 */
	@Override
	protected IWizard basicCreateInstance(IArgs args) {
		// The qualified this passes the factory instance, so the wizard knows which factory
		// created it.
		return new DecryptorDeviceSelectionWizard(DecryptorDeviceSelectionWizardFactory.this,
				args);
	}

}
