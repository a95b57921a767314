/*
 * Lists every certificate in the opened store, deduplicated through AllCertificateFilter.UNIQUE,
 * and allows several to be selected.
 */
package com.rentatix.security.certstore.certs.keystore;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.filter.AllCertificateFilter;
import de.obvara.security.certificate.provider.keystore.IKeyStore;
import de.obvara.tools.collection.ListTools;
import de.obvara.tools.message.IMessageBundle;

import java.util.Collections;
import java.util.List;

public class SelectCertificatePage extends SelectX509Page {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public SelectCertificatePage() {
		super();
		setTitle(Msg.getString("SelectCertificatePage.TitlePage")); //$NON-NLS-1$
	}

	@SuppressWarnings("unchecked")
	@Override
	protected List<IX509Certificate> getAvailableCertificates(IKeyStore store) {
		if (store == null) {
			// Without a store the list is empty, so the page stays incomplete.
			return Collections.emptyList();
		}
		return ListTools.toList(store.getCertificateProvider()
				.lookupCertificates(AllCertificateFilter.UNIQUE));
	}

	@Override
	protected boolean supportsMultipleSelection() {
		return true;
	}

}
