package de.obvara.tools.jface;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Composite;

import de.obvara.tools.yalf.api.Level;

/**
 * A JFace wizard that can hold child wizards and skips pages.
 * <p>
 * The pages of a child wizard ({@link #addWizard(IWizard)}) follow where the child was added,
 * so the wizard shows its own pages and those of its children in one dialog. A page that is
 * hidden, or that may be skipped and is to be skipped (and complete), is passed over unless
 * skipped pages are to be shown. Finishing finishes the pages, then the child wizards, then
 * the wizard itself ({@link #performFinishLocal()}); a failure goes to
 * {@link #basicPerformFinishFailed(Exception)}. The wizard keeps the exception of a failure
 * and lists of messages and warnings for its summary.
 */
public abstract class ExtendedWizard extends Wizard {

	/**
	 * Pages and child wizards in the order added. getPages puts the pages of a child where the
	 * child stands, e.g. page A, wizard W (pages X, Y), page B gives A, X, Y, B.
	 */
	private final List<Object> elements = new ArrayList<>();

	private Exception exception;

	private final List<String> messages = new ArrayList<>();

	private ExtendedWizard parentWizard;

	private boolean showSkippedPages;

	private final Set<String> skippedPages = new HashSet<>();

	private final List<String> warnings = new ArrayList<>();

	protected ExtendedWizard() {
		super();
	}

	@Override
	public void addPage(IWizardPage page) {
		super.addPage(page);
		// Kept in elements too, so the order of own pages among child wizards is known.
		elements.add(page);
	}

	/**
	 * Adds <code>wizard</code> as child; its pages follow the pages added so far.
	 */
	public void addWizard(IWizard wizard) {
		elements.add(wizard);
		if (wizard instanceof ExtendedWizard) {
			((ExtendedWizard) wizard).parentWizard = this;
		}
		// Without a container yet, setContainer passes it on later.
		if (getContainer() != null) {
			wizard.setContainer(getContainer());
		}
	}

	/**
	 * Called when finishing failed with <code>e</code>; the answer is that of
	 * {@link #performFinish()}. Logs the failure and keeps the dialog open.
	 */
	protected boolean basicPerformFinishFailed(Exception e) {
		PACKAGE.Log.log(Level.WARN, "wizard finish failed", e); //$NON-NLS-1$
		return false;
	}

	@Override
	public boolean canFinish() {
		// Skipped pages do not block Finish. Every other page must be complete, child pages and
		// hidden ones included.
		for (IWizardPage page : getPages()) {
			if (!isSkipped(page) && !page.isPageComplete()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Forgets the exception of a failure.
	 */
	public void clearException() {
		this.exception = null;
	}

	@Override
	public void createPageControls(Composite pageContainer) {
		for (IWizardPage page : getPages()) {
			// Only pages without a control are created, so a second call does not create a page
			// twice.
			if (page.getControl() == null) {
				page.createControl(pageContainer);
			}
		}
	}

	@Override
	public void dispose() {
		// Child wizards dispose their own pages.
		super.dispose();
		for (Object element : elements) {
			if (element instanceof IWizard) {
				((IWizard) element).dispose();
			}
		}
	}

	/**
	 * The own pages and the child wizards, in the order they were added.
	 */
	public List<ChildElement> getChildren() {
		List<ChildElement> result = new ArrayList<>();
		for (Object element : elements) {
			result.add(new ChildElement(element));
		}
		return result;
	}

	/**
	 * The exception of a failure, null if none.
	 */
	public Exception getException() {
		return exception;
	}

	/**
	 * The messages for the summary (modifiable).
	 */
	public List<String> getMessages() {
		return messages;
	}

	@Override
	public IWizardPage getNextPage(IWizardPage page) {
		IWizardPage[] pages = getPages();
		int index = indexOf(pages, page);
		// A page that is not among the pages has no next page.
		if (index < 0) {
			return null;
		}
		// The first page after it that is not skipped, e.g. A, B, C with B skipped: after A comes
		// C.
		for (int i = index + 1; i < pages.length; i++) {
			if (!isSkipped(pages[i])) {
				return pages[i];
			}
		}
		return null;
	}

	@Override
	public IWizardPage getPage(String name) {
		for (IWizardPage page : getPages()) {
			// The first page with that name wins, child pages included.
			if (page.getName().equals(name)) {
				return page;
			}
		}
		return null;
	}

	/**
	 * The own pages and the pages of the child wizards, in order.
	 */
	@Override
	public IWizardPage[] getPages() {
		List<IWizardPage> result = new ArrayList<>();
		for (Object element : elements) {
			if (element instanceof IWizardPage) {
				result.add((IWizardPage) element);
			} else if (element instanceof IWizard) {
				for (IWizardPage page : ((IWizard) element).getPages()) {
					result.add(page);
				}
			}
		}
		return result.toArray(new IWizardPage[result.size()]);
	}

	/**
	 * The wizard this one is a child of, null for a top level wizard.
	 */
	public ExtendedWizard getParentWizard() {
		return parentWizard;
	}

	@Override
	public IWizardPage getPreviousPage(IWizardPage page) {
		IWizardPage[] pages = getPages();
		int index = indexOf(pages, page);
		// For a page that is not found the index is -1, so the loop does not run and the answer is
		// null.
		for (int i = index - 1; i >= 0; i--) {
			if (!isSkipped(pages[i])) {
				return pages[i];
			}
		}
		return null;
	}

	@Override
	public IWizardPage getStartingPage() {
		for (IWizardPage page : getPages()) {
			if (!isSkipped(page)) {
				return page;
			}
		}
		return null;
	}

	/**
	 * The warnings for the summary (modifiable).
	 */
	public List<String> getWarnings() {
		return warnings;
	}

	/**
	 * True if skipped pages are shown nonetheless.
	 */
	public boolean isShowSkippedPages() {
		return showSkippedPages;
	}

	/**
	 * True if <code>page</code> is to be skipped (as the user chose); asked by the page.
	 */
	public boolean isSkipPage(ISkipSupportPage page) {
		// Kept by name, so pages with equal names share their skip state.
		return skippedPages.contains(page.getName());
	}

	/**
	 * True if <code>page</code> is passed over: it is hidden, or it may be skipped, is to be
	 * skipped and is complete (and skipped pages are not shown).
	 */
	public boolean isSkipped(IWizardPage page) {
		// Only pages that support skipping can be passed over.
		if (!(page instanceof ISkipSupportPage)) {
			return false;
		}
		ISkipSupportPage skipPage = (ISkipSupportPage) page;
		// A hidden page is passed over even when skipped pages are shown.
		if (skipPage.isHidden()) {
			return true;
		}
		if (isRootShowSkippedPages()) {
			return false;
		}
		// An incomplete page is never passed over, so the user must fill it in first.
		return skipPage.mayBeSkipped() && skipPage.isSkipPage() && page.isPageComplete();
	}

	@Override
	public boolean needsPreviousAndNextButtons() {
		// Child pages count, so a wizard with one page and a child wizard still gets Back and
		// Next.
		return super.needsPreviousAndNextButtons() || getPages().length > 1;
	}

	/**
	 * Cancels the pages and the child wizards; false if one of them refuses.
	 */
	@Override
	public boolean performCancel() {
		// Stops at the first element that refuses. Later elements and this wizard are not asked.
		for (Object element : elements) {
			if (element instanceof ExtendedWizardPage) {
				if (!((ExtendedWizardPage<?>) element).performCancel()) {
					return false;
				}
			} else if (element instanceof IWizard) {
				if (!((IWizard) element).performCancel()) {
					return false;
				}
			}
		}
		return super.performCancel();
	}

	/**
	 * Finishes the pages, then the child wizards, then this wizard; the exception of a failure is
	 * kept until the next Finish.
	 */
	@Override
	public boolean performFinish() {
		// A failure of an earlier Finish must not show for this one.
		clearException();
		try {
			// A false from an element ends the Finish before performFinishLocal. Elements already
			// finished stay finished.
			for (Object element : elements) {
				if (element instanceof ExtendedWizardPage) {
					if (!((ExtendedWizardPage<?>) element).performFinish()) {
						return false;
					}
				} else if (element instanceof IWizard) {
					if (!((IWizard) element).performFinish()) {
						return false;
					}
				}
			}
			return performFinishLocal();
		} catch (RuntimeException e) {
			// the error page shows it
			setException(e);
			return basicPerformFinishFailed(e);
		}
	}

	/**
	 * Finishes this wizard (after its pages and children).
	 */
	protected abstract boolean performFinishLocal();

	/**
	 * Removes the child <code>wizard</code>.
	 */
	public void removeWizard(IWizard wizard) {
		elements.remove(wizard);
		// The link is only cut if it points here, so a wizard since added to another parent keeps
		// its link.
		if (wizard instanceof ExtendedWizard && ((ExtendedWizard) wizard).parentWizard == this) {
			((ExtendedWizard) wizard).parentWizard = null;
		}
	}

	@Override
	public void setContainer(IWizardContainer wizardContainer) {
		// Child wizards share the container, so their pages show in the same dialog.
		super.setContainer(wizardContainer);
		for (Object element : elements) {
			if (element instanceof IWizard) {
				((IWizard) element).setContainer(wizardContainer);
			}
		}
	}

	/**
	 * Sets the exception of a failure.
	 */
	public void setException(Exception exception) {
		this.exception = exception;
	}

	/**
	 * Sets whether skipped pages are shown nonetheless.
	 */
	public void setShowSkippedPages(boolean showSkippedPages) {
		this.showSkippedPages = showSkippedPages;
	}

	/**
	 * Sets whether <code>page</code> is to be skipped.
	 */
	public void setSkipPage(ISkipSupportPage page, boolean skip) {
		if (skip) {
			skippedPages.add(page.getName());
		} else {
			skippedPages.remove(page.getName());
		}
	}

	/**
	 * Compares by identity, not equals.
	 */
	private int indexOf(IWizardPage[] pages, IWizardPage page) {
		for (int i = 0; i < pages.length; i++) {
			if (pages[i] == page) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * The root decides for the whole tree. This wizard's own setting also counts, so a child can
	 * show its skipped pages alone.
	 */
	private boolean isRootShowSkippedPages() {
		ExtendedWizard root = this;
		while (root.getParentWizard() != null) {
			root = root.getParentWizard();
		}
		return root.isShowSkippedPages() || isShowSkippedPages();
	}
}
