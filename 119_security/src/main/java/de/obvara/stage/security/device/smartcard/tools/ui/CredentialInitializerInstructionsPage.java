/*
 * Wizard page for PIN initialization that hands its instruction text to a
 * CredentialInitializerInstructionsViewer. The viewer gets the wizard's current PIN each time the
 * page is shown. The title and description are set once, on first display, from the PIN label, or
 * from "PIN" when no PIN is chosen.
 */
package de.obvara.stage.security.device.smartcard.tools.ui;

import com.rentatix.security.common.AbstractSecurityWizardPage;

import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.tools.swt.GridLayoutTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class CredentialInitializerInstructionsPage extends
		AbstractSecurityWizardPage<CredentialInitializerWizard> {

	final static public String NAME = "CredentialChangerInstructionsPage"; //$NON-NLS-1$

	private CredentialInitializerInstructionsViewer cInstructions;

	public CredentialInitializerInstructionsPage() {
		super(NAME);
	}

	@Override
	protected Control createControlBodyScrolled(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayoutTools.applyLayout(composite, 1, true);

		cInstructions = new CredentialInitializerInstructionsViewer(composite,
				SWT.NONE);
		// Fills the page width so the viewer's wrapping label breaks its text at the page edge.
		GridLayoutTools.applyHorizontalFill(cInstructions.getControl());

		return composite;
	}

	@Override
	protected void pageVisible() {
		super.pageVisible();
		IPinInfo pinInfo = getWizard().getPinInfo();
		// A null PIN is passed through, and the viewer then shows the simple instructions.
		cInstructions.setValue(pinInfo);
	}

	@Override
	protected void pageVisibleFirstTime() {
		super.pageVisibleFirstTime();
		String name = getWizard().getPinInfo() == null ? "PIN" //$NON-NLS-1$
				: getWizard().getPinInfo().getLabel();
		setTitle(getString("CredentialInitializerInstructionsPage.title", name)); //$NON-NLS-1$
		setDescription(getString(
				"CredentialInitializerInstructionsPage.description", //$NON-NLS-1$
				name));
	}
}
