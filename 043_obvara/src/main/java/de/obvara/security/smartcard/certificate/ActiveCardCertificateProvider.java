/*
 * Collects the X.509 certificates from the cards present in the terminals of the card system and
 * returns those the filter accepts. containsCertificate wraps the given certificate in an identity
 * selector and reports whether that lookup yields at least one match. Selectors that demand an
 * accessible private key or trusted-only service types get an empty result before any card is
 * read.
 */
package de.obvara.security.smartcard.certificate;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.filter.IServiceTypeSelector;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.filter.IX509CertificateSelector;
import de.obvara.security.certificate.filter.standard.X509CertificateSelectorIdentity;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.CardSystem;
import de.obvara.security.smartcard.card.ICard;
import de.obvara.security.smartcard.card.ICardSystem;
import de.obvara.security.smartcard.card.ICardTerminal;
import de.obvara.security.smartcard.model.CardCertificate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ActiveCardCertificateProvider implements ICertificateProvider {

	public ActiveCardCertificateProvider() {
		super();
	}

	@Override
	public boolean containsCertificate(IX509Certificate certificate) {
		X509CertificateSelectorIdentity selector = new X509CertificateSelectorIdentity(
				certificate);
		// The lookup still reads every present card, and only the first match matters for the
		// answer.
		Iterator<IX509Certificate> it = lookupCertificates(selector);
		return it.hasNext();
	}

	@Override
	public Iterator<IX509Certificate> lookupCertificates(
			IX509CertificateFilter filter) {
		if (filter instanceof IX509CertificateSelector) {
			IX509CertificateSelector selector = (IX509CertificateSelector) filter;
			if (selector.hasPrivateKey() != null) {

			}
			// Boolean.TRUE.equals treats a null answer, meaning no requirement, as false, so only
			// an explicit true rejects the lookup.
			if (Boolean.TRUE.equals(selector.isPrivateKeyAccessible())) {
				return Collections.emptyIterator();
			}
			IServiceTypeSelector serviceTypeSelector = selector
					.getServiceTypeSelector();
			if (serviceTypeSelector != null
					&& serviceTypeSelector.isTrustedOnly()) {
				return Collections.emptyIterator();
			}
		}
		List<IX509Certificate> result = new ArrayList<IX509Certificate>();
		// The card system comes from the shared CardSystem.get() access point, so every terminal
		// it knows is searched.
		ICardSystem cardSystem = CardSystem.get();
		for (ICardTerminal terminal : cardSystem.getCardTerminals()) {
			ICard card = terminal.getCard();
			// Terminals with no card and cards whose state is invalid are skipped, so they add
			// nothing to the result.
			if (card != null && !card.getState().isInvalid()) {
				Map<CardFileSelector, CardCertificate> certs = CardCertificate
						.getCardCertificates(card);
				for (IX509Certificate cert : certs.values()) {
					// A null filter accepts every certificate, so all certificates of all valid
					// cards are returned.
					if (filter != null && !filter.accept(cert)) {
						continue;
					}
					result.add(cert);
				}
			}
		}
		return result.iterator();
	}

}
