/*
 * Runs the PIN reset wizard. Startup adds the selection page and then the instructions page, in
 * that order, and registers a summary page for errors. After the inherited processing succeeds, it
 * reports a success title and message that name the PIN label.
 */
package de.obvara.stage.security.device.smartcard.tools.ui;

import com.rentatix.claptz.common.wizard.IWizardFactory;

import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.jface.SummaryPage;
import de.obvara.tools.reporter.Reporter;

import org.eclipse.swt.SWT;

public class CredentialResetterWizard extends AbstractCredentialWizard {

	public CredentialResetterWizard(IWizardFactory factory, IArgs args) {
		super(factory, args);
		setDefaultImageName("icons/smartcard_pinreset"); //$NON-NLS-1$
	}

	@Override
	protected void basicStart() {
		super.basicStart();
		addPage(new CredentialResetterSelectionPage());
		addPage(new CredentialResetterInstructionsPage());
		setErrorPage(new SummaryPage("error")); //$NON-NLS-1$
	}

	@Override
	@SuppressWarnings("synthetic-access")
	protected boolean process() throws FunctorException {
		boolean success = super.process();
		if (success) {
			// Relies on the wizard holding a PIN info once processing has succeeded.
			String pinLabel = getPinInfo().getLabel();
			Reporter
					.get()
					.reportMessage(
							getString(
									"CredentialResetterWizard.TitleSuccess", pinLabel), //$NON-NLS-1$
							getString(
									"CredentialResetterWizard.MessageSuccess", pinLabel), SWT.NONE); //$NON-NLS-1$
		}
		return success;
	}

}
