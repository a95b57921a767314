package de.obvara.tools.jface;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;

/**
 * A page of an {@link ExtendedWizard}: it may be hidden or offer to be skipped, and it has
 * hooks for the steps of the dialog ({@link ExtendedWizardDialog}): shown, hidden, committed
 * (next or finish), back and finish.
 * 
 * @param <T>
 *            the type of the wizard
 */
public abstract class ExtendedWizardPage<T extends IWizard> extends WizardPage implements
		ISkipSupportPage {

	private boolean hidden;

	private boolean mayBeSkipped;

	private boolean skipPage;

	/**
	 * Set on the first show and never reset.
	 */
	private boolean visited;

	protected ExtendedWizardPage(String pageName) {
		super(pageName);
	}

	/**
	 * Called when the user goes back from this page; false keeps the page.
	 */
	protected boolean backPressed() {
		return true;
	}

	/**
	 * Acts as if the next button of the dialog was pressed (e.g. on a double click).
	 */
	protected void doNextPressed() {
		if (getContainer() instanceof ExtendedWizardDialog) {
			((ExtendedWizardDialog) getContainer()).doNextPressed();
		}
	}

	/**
	 * The wizard of this page as {@link ExtendedWizard}, null if it is none.
	 */
	public ExtendedWizard getExtendedWizard() {
		IWizard wizard = getWizard();
		return wizard instanceof ExtendedWizard ? (ExtendedWizard) wizard : null;
	}

	/**
	 * The next page of the whole wizard (including the pages of parent and child wizards).
	 */
	@Override
	public IWizardPage getNextPage() {
		// Asks the root, as only it knows the pages of all child wizards. A page without a wizard
		// has no next page.
		IWizard root = getRootWizard();
		if (root == null) {
			return null;
		}
		return root.getNextPage(this);
	}

	@Override
	public IWizardPage getPreviousPage() {
		// The page the dialog came from comes first, so Back retraces the path taken. The computed
		// order is only used when there is none.
		IWizardPage previous = super.getPreviousPage();
		if (previous != null) {
			return previous;
		}
		IWizard root = getRootWizard();
		if (root == null) {
			return null;
		}
		return root.getPreviousPage(this);
	}

	@Override
	public boolean isHidden() {
		return hidden;
	}

	@Override
	public boolean isSkipPage() {
		// While the page has an ExtendedWizard, the wizard's name-keyed state counts and the field
		// does not.
		ExtendedWizard wizard = getExtendedWizard();
		if (wizard != null) {
			return wizard.isSkipPage(this);
		}
		return skipPage;
	}

	/**
	 * True once the page has been shown.
	 */
	public boolean isVisited() {
		return visited;
	}

	@Override
	public boolean mayBeSkipped() {
		return mayBeSkipped;
	}

	/**
	 * Drops what the user entered on this page; false if that is not possible.
	 */
	protected boolean pageCancel() {
		return true;
	}

	/**
	 * Takes over what the user entered, when the user goes on (next or finish); false keeps
	 * the page.
	 */
	protected boolean pageCommit() {
		return true;
	}

	/**
	 * Called when the page is no longer shown.
	 */
	protected void pageInvisible() {
		// subclasses react
	}

	/**
	 * Called when the page is shown; the first time {@link #pageVisibleFirstTime()} is called
	 * before.
	 */
	protected void pageVisible() {
		// Marked before the hook runs, so a hook that shows the page again does not set it up
		// twice.
		if (!visited) {
			visited = true;
			pageVisibleFirstTime();
		}
	}

	/**
	 * Called when the page is shown for the first time.
	 */
	protected void pageVisibleFirstTime() {
		// subclasses set up the page
	}

	/**
	 * Called when the wizard is cancelled; false stops the cancel.
	 */
	protected boolean performCancel() {
		return true;
	}

	/**
	 * Called when the wizard finishes; false stops the finish.
	 */
	protected boolean performFinish() {
		return true;
	}

	/**
	 * Sets whether the page is not shown at all.
	 */
	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	/**
	 * Sets whether the page offers to be skipped.
	 */
	public void setMayBeSkipped(boolean mayBeSkipped) {
		this.mayBeSkipped = mayBeSkipped;
	}

	@Override
	public void setSkipPage(boolean skip) {
		ExtendedWizard wizard = getExtendedWizard();
		if (wizard != null) {
			wizard.setSkipPage(this, skip);
		}
		// The field answers isSkipPage only while the page has no ExtendedWizard.
		this.skipPage = skip;
	}

	@Override
	public void setVisible(boolean visible) {
		// Super first, so the control is shown or hidden before the hooks run.
		super.setVisible(visible);
		if (visible) {
			pageVisible();
		} else {
			pageInvisible();
		}
	}

	private IWizard getRootWizard() {
		IWizard wizard = getWizard();
		// Climbs the parents. It stops at a wizard that is not an ExtendedWizard.
		while (wizard instanceof ExtendedWizard && ((ExtendedWizard) wizard).getParentWizard() != null) {
			wizard = ((ExtendedWizard) wizard).getParentWizard();
		}
		return wizard;
	}
}
