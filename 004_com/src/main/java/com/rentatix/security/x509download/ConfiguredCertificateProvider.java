/*
 * Certificate provider that delegates to the download provider configured in
 * X509DownloadEnvironment and gives no results while certificate download is off.
 * lookupCertificates answers some selector requests empty without asking the provider. Otherwise
 * it collects the provider's answer into a list, optionally imports those certificates into the
 * local certificate store, and returns an iterator over the same list.
 */
package com.rentatix.security.x509download;

import com.rentatix.security.certstore.CertificateStore;
import com.rentatix.security.certstore.CertificateStoreImplTools;
import com.rentatix.security.certstore.ICertificateStore;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.common.CommonCertificateProvider;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.filter.IX509CertificateSelector;
import de.obvara.tools.collection.ListTools;
import de.obvara.tools.message.IMessageBundle;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ConfiguredCertificateProvider extends CommonCertificateProvider {

	final static private IMessageBundle Msg = PACKAGE.Messages;

	@Override
	public boolean containsCertificate(IX509Certificate certificate) {
		if (!X509DownloadEnvironment.get().isDownloadCertificates()) {
			return false;
		}
		return X509DownloadEnvironment.get().getProvider().containsCertificate(
				certificate);
	}

	public Iterator<IX509Certificate> lookupCertificates(
			IX509CertificateFilter filter) {
		if (!X509DownloadEnvironment.get().isDownloadCertificates()) {
			return Collections.emptyIterator();
		}
		// Requests for certificates with a private key, or for trusted-only service types, are
		// answered empty without contacting the provider. A null hasPrivateKey or a null service
		// type selector leaves that constraint unset.
		if (filter instanceof IX509CertificateSelector) {
			IX509CertificateSelector selector = (IX509CertificateSelector) filter;
			if (selector.hasPrivateKey() != null) {
				if (selector.hasPrivateKey()) {
					return Collections.emptyIterator();
				}
			}
			if (selector.getServiceTypeSelector() != null) {
				if (selector.getServiceTypeSelector().isTrustedOnly()) {
					return Collections.emptyIterator();
				}
			}
		}
		// Collecting into a list lets the certificates be stored and still be handed to the caller
		// for iteration.
		List<IX509Certificate> certificates = ListTools.toList(X509DownloadEnvironment
				.get().getProvider().lookupCertificates(filter));
		storeCertificates(certificates);
		return certificates.iterator();
	}

	protected void storeCertificates(Collection<IX509Certificate> certificates) {
		if (!X509DownloadEnvironment.get().isStoreDownloadedCertificates()) {
			return;
		}
		// Every import in this loop uses the group named by this message key.
		String group = Msg.getString("ConfiguredCertificateProvider.groupNameDownloadedCerts");
		ICertificateStore certificateStore = CertificateStore.get();
		for (IX509Certificate crt : certificates) {
			try {
				// Certificates already in the store are skipped, so repeated lookups import
				// nothing twice. A failed import is printed and the loop goes on with the next
				// certificate.
				if (certificateStore.findEntry(crt, false) == null) {
					CertificateStoreImplTools.importCertificate(crt, null, group,
							false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
