/*
 * Shows the reset instructions as a wizard page. A single-column composite holds a wrapping
 * instructions viewer, which is refreshed from the wizard's PIN info every time the page is shown.
 * The title and description are set once, on first showing, from message keys that take the PIN
 * label.
 */
package de.obvara.stage.security.device.smartcard.tools.ui;

import com.rentatix.security.common.AbstractSecurityWizardPage;

import de.obvara.tools.swt.GridLayoutTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class CredentialResetterInstructionsPage extends
		AbstractSecurityWizardPage<CredentialResetterWizard> {

	public static final String NAME = "CredentialChangerInstructionsPage";

	private CredentialResetterInstructionsViewer cInstructions;

	public CredentialResetterInstructionsPage() {
		super(NAME);
	}

	protected Control createControlBodyScrolled(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayoutTools.applyLayout(composite, 1, true);

		cInstructions = new CredentialResetterInstructionsViewer(composite,
				SWT.NONE);
		GridLayoutTools.applyHorizontalFill(cInstructions.getControl());

		return composite;
	}

	@Override
	protected void pageVisible() {
		super.pageVisible();
		// Re-read on each showing; a null PIN info is allowed and makes the viewer show the simple
		// text.
		cInstructions.setValue(getWizard().getPinInfo());
	}

	@Override
	protected void pageVisibleFirstTime() {
		super.pageVisibleFirstTime();
		// Falls back to the literal "PIN" when the wizard has no PIN info, so the formatted title
		// and description always get a label.
		String label = (getWizard().getPinInfo() == null) ? "PIN"
				: getWizard().getPinInfo().getLabel();
		setTitle(getString(
				"CredentialResetterInstructionsPage.title", label)); //$NON-NLS-1$
		setDescription(getString(
				"CredentialResetterInstructionsPage.description", label)); //$NON-NLS-1$
	}
}
