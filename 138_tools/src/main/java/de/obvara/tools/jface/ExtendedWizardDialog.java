package de.obvara.tools.jface;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * The dialog of an {@link ExtendedWizard}: it lets the {@link ExtendedWizardPage}s commit what
 * was entered before going on and refuse going back, and it lets others press its buttons.
 */
public class ExtendedWizardDialog extends WizardDialog {

	public ExtendedWizardDialog(Shell parentShell, IWizard newWizard) {
		super(parentShell, newWizard);
	}

	@Override
	protected void backPressed() {
		IWizardPage page = getCurrentPage();
		if (page instanceof ExtendedWizardPage && !((ExtendedWizardPage<?>) page).backPressed()) {
			return;
		}
		super.backPressed();
	}

	/**
	 * Acts as if the back button was pressed.
	 */
	public void doBackPressed() {
		backPressed();
	}

	/**
	 * Acts as if the cancel button was pressed.
	 */
	public void doCancelPressed() {
		cancelPressed();
	}

	/**
	 * Acts as if the finish button was pressed.
	 */
	public void doFinishPressed() {
		finishPressed();
	}

	/**
	 * Acts as if the next button was pressed.
	 */
	public void doNextPressed() {
		nextPressed();
	}

	@Override
	protected void finishPressed() {
		if (!commitCurrentPage()) {
			return;
		}
		super.finishPressed();
	}

	@Override
	protected void nextPressed() {
		if (!commitCurrentPage()) {
			return;
		}
		super.nextPressed();
	}

	private boolean commitCurrentPage() {
		IWizardPage page = getCurrentPage();
		if (page instanceof ExtendedWizardPage) {
			return ((ExtendedWizardPage<?>) page).pageCommit();
		}
		return true;
	}
}
