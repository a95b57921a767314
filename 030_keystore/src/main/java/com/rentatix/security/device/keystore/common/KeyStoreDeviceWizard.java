/*
 * Abstract CommonWizard base for key store device wizards; its constructor only passes the wizard
 * factory and arguments to the superclass.
 */
package com.rentatix.security.device.keystore.common;

import com.rentatix.claptz.common.wizard.IWizardFactory;
import com.rentatix.claptz.common.wizard.swt.CommonWizard;

import de.obvara.tools.functor.IArgs;

public abstract class KeyStoreDeviceWizard extends CommonWizard {

	public KeyStoreDeviceWizard(IWizardFactory factory, IArgs wizardArgs) {
		super(factory, wizardArgs);
	}
}
