/*
 * Serves certificates from the download provider configured in X509DownloadEnvironment, but only
 * while downloading is enabled; otherwise containsCertificate is false and lookups come back
 * empty. A lookup is first drained into a list so the same results can go through
 * storeCertificates and still be returned as an iterator. When storing is also enabled, each
 * returned certificate not yet found in the certificate library is imported into a group whose
 * name comes from the package message bundle.
 */
package com.rentatix.security.x509download.processor;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.common.CommonCertificateProvider;
import de.obvara.security.certificate.filter.IServiceTypeSelector;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.filter.IX509CertificateSelector;
import de.obvara.security.certstore.library.core.CertificateLibrary;
import de.obvara.security.certstore.node.CertStoreNodeTools;
import de.obvara.security.certstore.node.ICertStoreNode;
import de.obvara.security.certstore.node.IMutableCertStoreContainerNode;
import de.obvara.security.certstore.processor.CertificateStoreProcessorTools;
import de.obvara.security.x509download.X509DownloadEnvironment;
import de.obvara.tools.collection.ListTools;
import de.obvara.tools.message.IMessageBundle;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ConfiguredCertificateProvider extends CommonCertificateProvider {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	@Override
	public boolean containsCertificate(IX509Certificate certificate) {
		if (!X509DownloadEnvironment.get().isDownloadCertificates()) {
			return false;
		}
		return X509DownloadEnvironment.get().getProvider()
				.containsCertificate(certificate);
	}

	@Override
	public Iterator<IX509Certificate> lookupCertificates(IX509CertificateFilter filter) {
		if (!X509DownloadEnvironment.get().isDownloadCertificates()) {
			return Collections.emptyIterator();
		}
		// nothing is downloaded when a private key or trusted certificates only
		// are requested
		if (filter instanceof IX509CertificateSelector) {
			IX509CertificateSelector selector = (IX509CertificateSelector) filter;
			// hasPrivateKey is a nullable Boolean: null means no constraint on keys, and the null
			// check comes first so unboxing cannot throw.
			if (selector.hasPrivateKey() != null) {
				if (selector.hasPrivateKey()) {
					return Collections.emptyIterator();
				}
			}
			IServiceTypeSelector serviceTypeSelector = selector.getServiceTypeSelector();
			if (serviceTypeSelector != null) {
				if (serviceTypeSelector.isTrustedOnly()) {
					return Collections.emptyIterator();
				}
			}
		}
		// Materialising the iterator lets the results be stored and then handed back; a plain
		// iterator could be walked only once.
		List<IX509Certificate> result = ListTools.toList(X509DownloadEnvironment.get().getProvider()
				.lookupCertificates(filter));
		storeCertificates(result);
		return result.iterator();
	}

	protected void storeCertificates(Collection<IX509Certificate> certificates) {
		if (!X509DownloadEnvironment.get().isStoreDownloadedCertificates()) {
			return;
		}
		String groupName = Msg.getString(
				"ConfiguredCertificateProvider.groupNameDownloadedCerts");
		// The library root is cast to a mutable container outside the per-certificate try, so a
		// ClassCastException here ends the lookup instead of being swallowed.
		IMutableCertStoreContainerNode libraryNode = (IMutableCertStoreContainerNode) CertificateLibrary.get()
				.getCertStoreNode();
		for (IX509Certificate certificate : certificates) {
			// Each certificate has its own try, so one failed import is printed and the loop goes
			// on with the rest.
			try {
				ICertStoreNode node = CertStoreNodeTools.findNode(libraryNode, certificate, false);
				// Only certificates with no matching node in the library are imported, so repeated
				// lookups of the same certificate add no duplicates.
				if (node == null) {
					// No node name is given, the group name is passed as the destination and the
					// certificate is imported as untrusted.
					CertificateStoreProcessorTools.importCertificate(certificate, null,
							groupName, false);
				}
			} catch (Exception e) {
				//can't do nothing
				e.printStackTrace();
			}
		}
	}

}
