/*
 * Gathers the certificates that belong to a card's holder certificates, and serves them as one
 * list of all certificates or as a list of public-key certificates. Both list methods read from
 * getSupportedCardHolderCertificates, which builds the holder certificates from the bindings on
 * its first call and keeps them in a field. No authentication PIN is reported, and the public-key
 * list is also handed to a cache keyed by the card.
 */
package de.obvara.security.smartcard.app.common;

import de.obvara.security.smartcard.model.CardCertificate;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.ICardCertificate;
import de.obvara.security.smartcard.model.ICardHolderCertificate;
import de.obvara.security.smartcard.model.ICardPublicKeyCertificate;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationAdapter;
import de.obvara.tools.message.IMessageBundle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

abstract public class AbstractExtractCertificateApp
		extends
			CardApplicationAdapter
		implements
			IExtractCertificateApplication {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Stays null until the first call to getSupportedCardHolderCertificates, and is reused
	 * afterwards; nothing in this class resets it.
	 */
	private Collection<ICardHolderCertificate> cardHolderCertificates;

	public AbstractExtractCertificateApp() {
		super();
	}

	public IPinInfo getAuthenticationPinInfo() {
		// Returns null, so callers get no authentication PIN from this application.
		return null;
	}

	@Override
	protected Class<? extends ICardApplication> getCardApplicationType() {
		return IExtractCertificateApplication.class;
	}

	public List<ICardCertificate> getCertificates() {
		// The HashSet drops duplicates: a CA certificate shared by two holder certificates appears
		// once. The order of the returned list follows the set's iteration order, not the order of
		// the holders.
		Set<ICardCertificate> certificates = new HashSet<ICardCertificate>();
		certificates.addAll(getSupportedCardHolderCertificates());
		for (ICardHolderCertificate cardHolderCertificate : getSupportedCardHolderCertificates()) {
			certificates.addAll(cardHolderCertificate
					.getAttributeCertificates());
			certificates.addAll(cardHolderCertificate.getCACertificates());
		}
		return new ArrayList<ICardCertificate>(certificates);
	}

	@Override
	protected IMessageBundle getMessageBundle() {
		return Msg;
	}

	@Override
	protected String getMsgPromptCodePrefix() {
		return "ExtractCertificateApp";
	}

	public List<ICardPublicKeyCertificate> getPublicKeyCertificates() {
		Set<ICardPublicKeyCertificate> certificates = new HashSet<ICardPublicKeyCertificate>();
		// Unlike getCertificates, attribute certificates are not added here, only holder and CA
		// certificates.
		certificates.addAll(getSupportedCardHolderCertificates());
		for (ICardHolderCertificate cardHolderCertificate : getSupportedCardHolderCertificates()) {
			certificates.addAll(cardHolderCertificate.getCACertificates());
		}
		List<ICardPublicKeyCertificate> result = new ArrayList<ICardPublicKeyCertificate>(
				certificates);
		// The list given to the cache is the same instance that is returned.
		CardCertificate.cachePKCardCertificates(getCard(), result);
		return result;
	}

	public Collection<ICardHolderCertificate> getSupportedCardHolderCertificates() {
		if (cardHolderCertificates == null) {
			// If createCardHolderCertificates returns null, it is called again on the next access.
			cardHolderCertificates = createCardHolderCertificates(getBindings());
		}
		return cardHolderCertificates;
	}
}
