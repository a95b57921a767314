/*
 * Wizard factory whose instances are CredentialResetterWizards built from this factory and the
 * given args; ID holds the class's fully qualified name.
 */
package de.obvara.stage.security.device.smartcard.tools.ui;

import com.rentatix.claptz.common.wizard.CommonWizardFactory;
import com.rentatix.claptz.common.wizard.IWizard;

import de.obvara.tools.functor.IArgs;

public class CredentialResetterWizardFactory extends CommonWizardFactory {

	public static final String ID = "de.obvara.stage.security.device.smartcard.tools.ui.CredentialResetterWizardFactory"; //$NON-NLS-1$

	@Override
	protected IWizard basicCreateInstance(IArgs args) {
		return new CredentialResetterWizard(this, args);
	}
}
