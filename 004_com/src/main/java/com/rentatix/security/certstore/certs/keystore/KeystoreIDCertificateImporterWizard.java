/*
 * Wizard for importing an identity from a key store file, with file, store password, key selection
 * and ID password pages in that order. updatePageActivation adds to the base rules: it skips key
 * selection when no store is open, and skips the ID password page unless copying.
 */
package com.rentatix.security.certstore.certs.keystore;

import com.rentatix.claptz.common.wizard.IWizardFactory;
import com.rentatix.security.certstore.certs.KeystoreIDPasswordPage;

import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;

public class KeystoreIDCertificateImporterWizard extends KeystoreWizard {
	public KeystoreIDCertificateImporterWizard(IWizardFactory factory,
			IArgs args) {
		super(factory, args);
		setDefaultImageName("icons/id_import"); //$NON-NLS-1$
	}

	@Override
	protected void basicStart() {
		super.basicStart();
		addPage(new KeystoreImportFilePage(false));
		addPage(new KeystorePasswordPage());
		addPage(new SelectKeyPage());
		addPage(new KeystoreIDPasswordPage());
	}

	protected boolean isCopy() {
		// The default is false here, while the importer factory defaults "copy" to true.
		return ArgTools.getBool(getArgs(), "copy", false);
	}

	@Override
	protected void updatePageActivation() {
		super.updatePageActivation();

		if (getFacade() == null) {
			// Without an opened store there is nothing to list, so the key selection page, which
			// is registered under SelectX509Page.PAGE_NAME, is skipped.
			getDeactivated().add(getPage(SelectX509Page.PAGE_NAME));
		} else {
			if (!isCopy()) {
				getDeactivated().add(getPage("IDPassword"));
			}
		}
	}
}
