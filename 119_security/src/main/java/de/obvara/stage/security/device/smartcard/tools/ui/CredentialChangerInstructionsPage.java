/*
 * Wizard page that explains how to change a PIN: it shows the PIN label, its allowed length and
 * the secure PIN entry timeout. The text is rebuilt each time the page becomes visible, from the
 * PIN stored in the wizard by the selection step. The title and description are set only on first
 * display.
 */
package de.obvara.stage.security.device.smartcard.tools.ui;

import com.rentatix.security.common.AbstractSecurityWizardPage;

import de.obvara.security.smartcard.common.IPinCodec;
import de.obvara.security.smartcard.environment.SmartcardEnvironment;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.tools.swt.GridLayoutTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class CredentialChangerInstructionsPage extends
		AbstractSecurityWizardPage<CredentialChangerWizard> {

	final static public String NAME = "CredentialChangerInstructionsPage"; //$NON-NLS-1$

	private Label cLabel;

	public CredentialChangerInstructionsPage() {
		super(NAME);
	}

	@Override
	protected Control createControlBodyScrolled(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		GridLayoutTools.configureLayout(layout, true);
		composite.setLayout(layout);
		// A wrapping label so long instructions break across lines.
		cLabel = GridLayoutTools.createWrappingLabel(composite, SWT.NONE);

		return composite;
	}

	@Override
	protected void pageVisible() {
		super.pageVisible();
		IPinInfo pinInfo = getWizard().getPinInfo();
		String message;
		if (pinInfo == null) {
			// Without a chosen PIN the page falls back to the simple text, which has no lengths or
			// timeout.
			message = getString("CredentialChangerInstructionsPage.instructionsSimple"); //$NON-NLS-1$
		} else {
			String label = pinInfo.getLabel();
			IPinCodec pinCodec = pinInfo.getPinCodec();
			// The message arguments are the label, the codec's minimum and maximum length and the
			// environment's timeout, in that order, all turned into strings.
			String minChars = String.valueOf(pinCodec.getMinCharacters());
			String maxChars = String.valueOf(pinCodec.getMaxCharacters());
			String timeout = String.valueOf(SmartcardEnvironment.get()
					.getSpeTimeout());
			message = getString("CredentialChangerInstructionsPage.instructionsFull", //$NON-NLS-1$
					label, minChars, maxChars, timeout);
		}
		cLabel.setText(message);
	}

	@Override
	protected void pageVisibleFirstTime() {
		super.pageVisibleFirstTime();
		// Uses "PIN" when no PIN is chosen; because this runs only on first display, the title
		// keeps this name if the PIN changes later.
		String name = getWizard().getPinInfo() == null ? "PIN" //$NON-NLS-1$
				: getWizard().getPinInfo().getLabel();
		setTitle(getString("CredentialChangerInstructionsPage.title", name)); //$NON-NLS-1$
		setDescription(getString("CredentialChangerInstructionsPage.description", //$NON-NLS-1$
				name));
	}
}
