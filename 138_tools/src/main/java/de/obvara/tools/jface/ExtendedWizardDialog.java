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
		// A page that refuses stays shown. Other pages go back as usual.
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
		// A refused commit keeps the page and the wizard stays unfinished.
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

	/**
	 * The dialog keeps the wizard it was opened with: an {@link ExtendedWizard} shows the pages of
	 * its child wizards and finishes them itself, so showing a page of a child does not make the
	 * child the dialog's wizard (the dialog would finish the wizard again for each time its pages
	 * were entered anew).
	 */
	@Override
	protected void setWizard(IWizard newWizard) {
		// The first wizard is always taken. Later only child ExtendedWizards are turned away.
		if (getWizard() != null && newWizard instanceof ExtendedWizard
				&& ((ExtendedWizard) newWizard).getParentWizard() != null) {
			return;
		}
		super.setWizard(newWizard);
	}

	/**
	 * Pages that are not ExtendedWizardPages always go on.
	 */
	private boolean commitCurrentPage() {
		IWizardPage page = getCurrentPage();
		if (page instanceof ExtendedWizardPage) {
			return ((ExtendedWizardPage<?>) page).pageCommit();
		}
		return true;
	}
}
