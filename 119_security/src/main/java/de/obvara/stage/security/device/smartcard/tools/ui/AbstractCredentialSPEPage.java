/*
 * Base wizard page for secure PIN entry that shows a wrapping instructions label, a status label
 * below it and a footer that names the Finish button. The wizard's stored exception is shown as
 * the page error. setInstructions must be called before createControlBody, because the label reads
 * the text only once, when it is created. Each time the page becomes visible it refreshes the
 * error, rebuilds the title from the selected PIN's label and asks the container to redraw its
 * message area. A commit that the superclass accepts also clears the wizard exception.
 */
package de.obvara.stage.security.device.smartcard.tools.ui;

import com.rentatix.claptz.common.wizard.swt.CommonWizardPage;

import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public abstract class AbstractCredentialSPEPage extends CommonWizardPage {

	/**
	 * Message keys are built from the page name plus a suffix, such as ".footer" or ".title".
	 */
	static private final IMessageBundle Msg = PACKAGE.Messages;

	private Label instructionsLabel;

	private String instructions;

	private Label credentialStatusLabel;

	public AbstractCredentialSPEPage(String name) {
		super(name);
	}

	@Override
	protected Control createControlBody(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout(1, false);
		SWTTools.configureLayout(gridLayout, false);
		composite.setLayout(gridLayout);

		instructionsLabel = new Label(composite, SWT.WRAP);
		GridData layoutData = new GridData(SWT.FILL, SWT.TOP, true, false);
		// A fixed preferred width makes the wrapping label break its text into lines instead of
		// widening the page to fit one long line.
		layoutData.widthHint = 500;
		instructionsLabel.setLayoutData(layoutData);
		// A later setInstructions call does not update this label, and SWT rejects a null text, so
		// instructions must be set before this runs.
		instructionsLabel.setText(instructions);

		credentialStatusLabel = new Label(composite, SWT.WRAP);
		layoutData = new GridData(SWT.BEGINNING, SWT.TOP, false, false);
		// The 10 pixel indent separates the status line from the instructions.
		layoutData.verticalIndent = 10;
		credentialStatusLabel.setLayoutData(layoutData);

		return composite;
	}

	@Override
	protected void createControlFooterContent(Composite footerComposite) {
		Label label = new Label(footerComposite, SWT.WRAP);
		label.setLayoutData(new GridData(SWT.BEGINNING, SWT.TOP, false, false));
		// A page named "X" looks up "X.footer" and passes the localized Finish label as the
		// message argument.
		label.setText(Msg.getString(getName() + ".footer", //$NON-NLS-1$
				IDialogConstants.FINISH_LABEL));
	}

	protected void displayErrorMessageIfPresent() {
		// A null error message clears any error the page showed before.
		if (getExtendedWizard().getException() != null) {
			setErrorMessage(getExtendedWizard().getException()
					.getLocalizedMessage());
		} else {
			setErrorMessage(null);
		}

	}

	@Override
	public String getErrorMessage() {
		// While the wizard holds an exception, its message replaces whatever the superclass would
		// report, even if setErrorMessage was never called.
		if (getExtendedWizard().getException() != null) {
			return getExtendedWizard().getException().getLocalizedMessage();
		} else {
			return super.getErrorMessage();
		}
	}

	public String getInstructions() {
		return instructions;
	}

	protected IPinInfo getPinInfo() {
		// Fails with a ClassCastException if the page is added to a wizard of another type.
		return ((AbstractCredentialWizard) getWizard()).getPinInfo();
	}

	@Override
	public boolean isPageComplete() {
		// The page counts as complete only while its control is shown.
		return getControl().isVisible();
	}

	@Override
	protected boolean pageCommit() {
		if (!super.pageCommit()) {
			return false;
		}
		// The exception is cleared only after the superclass accepts the commit, and the refresh
		// that follows removes the stale error from the page.
		getWizard().clearException();
		displayErrorMessageIfPresent();
		return true;
	}

	@Override
	protected void pageVisible() {
		super.pageVisible();
		displayErrorMessageIfPresent();
		updateTitle();
		// This runs after the title and error are updated, so the container reads their new
		// values.
		getContainer().updateMessage();
	}

	public void setInstructions(String instructions) {
		this.instructions = instructions;
	}

	protected void updateTitle() {
		// The title key is the page name plus ".title", filled with the PIN label and capitalized,
		// so a PIN must be set in the wizard at this point.
		setTitle(StringTools.capitalize(Msg.getString(
				getName() + ".title", new Object[] { getPinInfo().getLabel() }))); //$NON-NLS-1$
	}
}
