/*
 * Base for key store wizards that holds the opened store shared by all pages (facade) and a list
 * of deactivated pages. getNextPage rebuilds that list through updatePageActivation and skips its
 * pages, and canFinish ignores them. Subclasses extend updatePageActivation after calling super.
 */
package com.rentatix.security.certstore.certs.keystore;

import com.rentatix.claptz.common.wizard.IWizardFactory;
import com.rentatix.claptz.common.wizard.swt.CommonWizard;

import de.obvara.security.certificate.provider.keystore.IKeyStore;
import de.obvara.tools.functor.IArgs;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.wizard.IWizardPage;

public abstract class KeystoreWizard extends CommonWizard {

	private IKeyStore facade;

	/**
	 * Pages skipped in navigation and ignored by canFinish; rebuilt on each getNextPage call.
	 */
	private List deactivated = new ArrayList();

	public KeystoreWizard(IWizardFactory factory, IArgs args) {
		super(factory, args);
	}

	@Override
	protected void basicStart() {
		super.basicStart();
	}

	@Override
	public boolean canFinish() {
		// Finishing requires every page that is not deactivated to be complete; the list reflects
		// the last getNextPage call.
		for (int i = 0; i < getPageCount(); i++) {
			IWizardPage page = getPages()[i];
			if (getDeactivated().contains(page)) {
				continue;
			}
			if (!page.isPageComplete()) {
				return false;
			}
		}
		return true;
	}

	protected List getDeactivated() {
		return deactivated;
	}

	public IKeyStore getFacade() {
		return facade;
	}

	@Override
	public IWizardPage getNextPage(IWizardPage currentPage) {
		updatePageActivation();
		IWizardPage next = super.getNextPage(currentPage);
		// The recursion skips a run of consecutive deactivated pages, and it recomputes activation
		// on each step.
		if (getDeactivated().contains(next)) {
			next = getNextPage(next);
		}
		return next;
	}

	public void setFacade(IKeyStore facade) {
		this.facade = facade;
	}

	protected void updatePageActivation() {
		// Cleared first so that pages become active again when the facade changes or goes away.
		getDeactivated().clear();
		if (getFacade() == null) {
			return;
		}
		// A store that needs no password skips the password page.
		if (!getFacade().needsKeyStorePassword()) {
			getDeactivated().add(getPage(KeystorePasswordPage.PAGE_NAME));
		}
	}
}
