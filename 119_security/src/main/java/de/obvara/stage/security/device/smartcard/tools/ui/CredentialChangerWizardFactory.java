/*
 * Factory, identified by ID, that builds a CredentialChangerWizard for each set of arguments.
 */
package de.obvara.stage.security.device.smartcard.tools.ui;

import com.rentatix.claptz.common.wizard.CommonWizardFactory;
import com.rentatix.claptz.common.wizard.IWizard;

import de.obvara.tools.functor.IArgs;

public class CredentialChangerWizardFactory extends CommonWizardFactory {

	public static final String ID = "de.obvara.stage.security.device.smartcard.tools.ui.CredentialChangerWizardFactory"; //$NON-NLS-1$

	public CredentialChangerWizardFactory() {
		super();
	}

	@Override
	protected IWizard basicCreateInstance(IArgs args) {
		// Each call creates a new wizard that works on the given args and refers back to this
		// factory.
		return new CredentialChangerWizard(this, args);
	}
}
