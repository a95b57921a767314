/*
 * Finds all card holder certificates of one card application, chosen from the selector's security
 * application name, and returns those that pass the filter. The names "signature", "decryption"
 * and "authentication" map to the sign, decrypt and authenticate application interfaces.
 * CardHolderCertificateDetector does the search and applies the filter. Each result is turned into
 * its card certificate, which is linked back to this provider. A filter that is not a selector, an
 * unknown name, or a selector that demands an accessible private key or trusted-only service types
 * yields an empty iterator.
 */
package de.obvara.security.smartcard.certificate;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.filter.IServiceTypeSelector;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.filter.IX509CertificateSelector;
import de.obvara.security.smartcard.app.common.IAuthenticateApplication;
import de.obvara.security.smartcard.app.common.IDecryptApplication;
import de.obvara.security.smartcard.app.common.ISignApplication;
import de.obvara.security.smartcard.model.CardCertificate;
import de.obvara.security.smartcard.model.app.CardHolderCertificateDetector;
import de.obvara.tools.collection.ConversionIterator;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class SmartcardAllCertificateProvider extends
		CommonSmartcardCertificateProvider {

	public SmartcardAllCertificateProvider() {
	}

	@Override
	public Iterator<IX509Certificate> lookupCertificates(
			IX509CertificateFilter filter) {
		// appClass stays null unless a selector names one of the three known applications. For
		// example, a plain filter or the name "encryption" reaches the check below with null and
		// returns nothing.
		Class<?> appClass = null;
		if (filter instanceof IX509CertificateSelector) {
			IX509CertificateSelector selector = (IX509CertificateSelector) filter;
			if (selector.hasPrivateKey() != null) {
			}
			if (Boolean.TRUE.equals(selector.isPrivateKeyAccessible())) {
				return Collections.emptyIterator();
			}
			IServiceTypeSelector serviceTypeSelector = selector
					.getServiceTypeSelector();
			if (serviceTypeSelector != null
					&& serviceTypeSelector.isTrustedOnly()) {
				return Collections.emptyIterator();
			}
			String app = selector.getSecurityApplication();
			if ("signature".equals(app)) {
				appClass = ISignApplication.class;
			} else if ("decryption".equals(app)) {
				appClass = IDecryptApplication.class;
			} else if ("authentication".equals(app)) {
				appClass = IAuthenticateApplication.class;
			}
		}
		if (appClass == null) {
			return Collections.emptyIterator();
		}
		CardHolderCertificateDetector searcher = new CardHolderCertificateDetector(
				appClass);
		// The detector applies the filter itself, so the results need no second check here.
		searcher.setCertificateFilter(filter);
		List<CardHolderCertificateDetector.Result> results = searcher.findAll();
		return new ConversionIterator<CardHolderCertificateDetector.Result, IX509Certificate>(
				results.iterator()) {
			@Override
			protected IX509Certificate createTargetObject(
					CardHolderCertificateDetector.Result sourceObject) {
				// The cast requires the detector to hand out CardCertificate instances. Setting
				// the provider ties each returned certificate to this provider.
				CardCertificate certificate = (CardCertificate) sourceObject
						.getCardHolderCertificate();
				certificate.setCertificateProvider(SmartcardAllCertificateProvider.this);
				return certificate;
			}
		};
	}

}
