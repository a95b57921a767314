/*
 * Opens a key store whenever the chosen file changes and hands it to the wizard as the facade that
 * the later pages read.
 */
package com.rentatix.security.certstore.certs.keystore;

import de.obvara.security.certificate.provider.keystore.KeyStoreFactory;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.LocatorFactory;
import de.obvara.tools.locator.LocatorTools;

import java.io.IOException;

public class KeystoreImportFilePage extends ImportFilePage {

	public KeystoreImportFilePage(boolean singleImport) {
		super(singleImport);
	}

	@Override
	public KeystoreWizard getWizard() {
		return (KeystoreWizard) super.getWizard();
	}

	@Override
	protected void importFileChanged(String importFileName) {
		// The facade is cleared first, so an invalid or unreadable file leaves no store from an
		// earlier choice.
		getWizard().setFacade(null);
		if (validateImportFile()) {
			try {
				ILocator[] locators = LocatorTools.createLocators(
						importFileName, LocatorFactory.get());
				// A store is opened only when the name yields exactly one locator; zero or several
				// locators, or an IOException, leave the facade null.
				if (locators.length == 1) {
					getWizard().setFacade(
							KeyStoreFactory.get().create(locators[0]));
				}
			} catch (IOException e) {
				// ignore
			}
		}
	}
}
