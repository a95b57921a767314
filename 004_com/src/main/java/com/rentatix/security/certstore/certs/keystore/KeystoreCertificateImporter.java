/*
 * Importer that adds the selected certificates of a keystore or certificate file as plain
 * certificate entries. Without a selectors argument it takes every certificate the store's
 * provider returns for AllCertificateFilter.UNIQUE.
 */
package com.rentatix.security.certstore.certs.keystore;

import com.rentatix.security.certstore.storage.VirtualKeyStoreEnvironment;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.filter.AllCertificateFilter;
import de.obvara.security.certificate.provider.keystore.IKeyStore;
import de.obvara.security.virtualkeystore.core.IVirtualKeyStoreEntry;
import de.obvara.tools.collection.ListTools;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.reflect.ObjectCreationException;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;

public class KeystoreCertificateImporter extends CommonKeystoreImporter {

	public KeystoreCertificateImporter(IFactory pFactory) {
		super(pFactory);
	}

	@Override
	protected List<IX509Certificate> getDefaultCertificates(IKeyStore pKeyStore) throws ObjectCreationException {
		// Replaces the empty default of the base class, so an import without selectors is not
		// empty.
		return ListTools.toList(pKeyStore.getCertificateProvider().lookupCertificates(AllCertificateFilter.UNIQUE));
	}

	@Override
	protected List<IVirtualKeyStoreEntry> importCertificates(ILocator pLocator)
			throws IOException, GeneralSecurityException {
		List<IVirtualKeyStoreEntry> result = new ArrayList<>();
		// Creates one certificate entry per selected certificate, in selection order, and imports
		// no private keys. An exception from loading the store propagates and no entries are
		// returned.
		for (IX509Certificate cert : getSelectedCertificates(pLocator)) {
			IVirtualKeyStoreEntry entry = VirtualKeyStoreEnvironment.get().createCertificateEntry(cert);
			result.add(entry);
		}
		return result;
	}

}
