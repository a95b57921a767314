package com.rentatix.security.certstore.certs;

import de.obvara.security.virtualkeystore.core.IVirtualKeyStoreEntry;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.message.IMessageBundle;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;

/**
 * A concrete base class for certificates possibly found in a set of files
 * 
 */
public abstract class FileBasedCertificateImporter extends
		CommonCertificateImporter implements IFileBasedCertificateImporter {
	/**
	 * The message bundle for localization.
	 * 
	 */
	private static final IMessageBundle Msg = PACKAGE.Messages;

	private ILocator[] locators;

	/**
	 * Creates a new instance.
	 * 
	 * @param factory
	 */
	public FileBasedCertificateImporter(IFactory factory) {
		super(factory);
	}

	/**
	 * Import the certificates from all locators.
	 * 
	 * @return The list of imported entries
	 * @throws Exception
	 */
	@Override
	protected List<IVirtualKeyStoreEntry> importCertificates() throws Exception {
		// Entries from every locator are collected into one list, in locator order.
		List<IVirtualKeyStoreEntry> entries = new ArrayList<IVirtualKeyStoreEntry>();
		try {
			// The locators are set by the factory; if none were configured this is null and the
			// loop fails.
			ILocator[] allLocators = getLocators();
			for (int i = 0; i < allLocators.length; i++) {
				ILocator locator = allLocators[i];
				entries.addAll(importCertificates(locator));
			}
			return entries;
		} catch (GeneralSecurityException e) {
			// Security and I/O failures are wrapped with the same localized message, and the cause
			// is kept.
			String message = Msg
					.getString("FileBasedCertificateImporter.ErrorImport"); //$NON-NLS-1$
			throw new Exception(message, e);
		} catch (IOException e) {
			String message = Msg
					.getString("FileBasedCertificateImporter.ErrorImport"); //$NON-NLS-1$
			throw new Exception(message, e);
		}
	}

	/**
	 * The locators that provide the certificate data.
	 * 
	 */
	public ILocator[] getLocators() {
		return locators;
	}

	/**
	 * Import data from a locator.
	 * 
	 * @param locator
	 * @return
	 * @throws IOException
	 * @throws GeneralSecurityException
	 */
	protected abstract List<IVirtualKeyStoreEntry> importCertificates(
			ILocator locator) throws IOException, GeneralSecurityException;

	public void setLocators(ILocator[] locators) {
		this.locators = locators;
	}
}
