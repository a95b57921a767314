/*
 * Wizard for initializing a smartcard PIN: it adds the selection page and then the instructions
 * page, uses a summary page for errors and, after a successful process, reports a success message
 * that names the PIN.
 */
package de.obvara.stage.security.device.smartcard.tools.ui;

import com.rentatix.claptz.common.wizard.IWizardFactory;

import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.jface.SummaryPage;
import de.obvara.tools.reporter.Reporter;

public class CredentialInitializerWizard extends AbstractCredentialWizard {

	public CredentialInitializerWizard(IWizardFactory factory, IArgs args) {
		super(factory, args);
		setDefaultImageName("icons/smartcard_pininitialize"); //$NON-NLS-1$
	}

	@Override
	protected void basicStart() {
		super.basicStart();
		// The selection page comes first because the instructions page reads the PIN that the
		// selection commit stores.
		addPage(new CredentialInitializerSelectionPage());
		addPage(new CredentialInitializerInstructionsPage());
		setErrorPage(new SummaryPage("error")); //$NON-NLS-1$
	}

	@Override
	protected boolean process() throws FunctorException {
		boolean success = super.process();
		if (success) {
			// This runs only on success, so a PIN is expected to be set; its label fills both the
			// title key and the message key.
			String pinLabel = getPinInfo().getLabel();
			String title = getString("CredentialInitializerWizard.TitleSuccess", //$NON-NLS-1$
					pinLabel);
			String message = getString("CredentialInitializerWizard.MessageSuccess", //$NON-NLS-1$
					pinLabel);
			Reporter.get().reportMessage(title, message, 0);
		}
		return success;
	}
}
