/*
 * Lists only the certificates of the opened store that have a private key, with single selection.
 */
package com.rentatix.security.certstore.certs.keystore;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.filter.standard.X509CertificateSelector;
import de.obvara.security.certificate.provider.keystore.IKeyStore;
import de.obvara.tools.collection.ListTools;
import de.obvara.tools.message.IMessageBundle;

import java.util.Collections;
import java.util.List;

public class SelectKeyPage extends SelectX509Page {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public SelectKeyPage() {
		super();
		setTitle(Msg.getString("SelectKeyPage.TitlePage")); //$NON-NLS-1$
	}

	@Override
	protected List<IX509Certificate> getAvailableCertificates(IKeyStore store) {
		if (store == null) {
			// No store gives an empty list, so no key can be chosen.
			return Collections.emptyList();
		}
		// This is the same private-key selector the importer uses for its default certificates.
		X509CertificateSelector selector = new X509CertificateSelector();
		selector.setHasPrivateKey(true);

		return ListTools.toList(store.getCertificateProvider()
				.lookupCertificates(selector));
	}

	@Override
	protected boolean supportsMultipleSelection() {
		return false;
	}
}
