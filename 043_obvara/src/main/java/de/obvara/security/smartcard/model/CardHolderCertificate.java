package de.obvara.security.smartcard.model;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.ICard;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.app.CardApplicationException;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * A card holder certificate: a public key certificate on the card with a private key (and PIN)
 * on the card belonging to it, plus the CA certificates found on the card.
 */
public class CardHolderCertificate extends CardPublicKeyCertificate implements ICardHolderCertificate {

	/**
	 * Read (or take from the card cache) the card holder certificate described by
	 * <code>info</code>; null if it can not be read.
	 */
	static public CardHolderCertificate create(ICardProduct product, ICardConnection connection,
			ICardHolderCertificateInfo info) {
		ICard card = connection.getCard();
		Map<CardFileSelector, CardCertificate> certs = basicGetCardCertificates(card);
		CardCertificate cert;
		// Lookup, load and put all happen under the map lock, so a file is read at most once even
		// with concurrent callers. The card is read while the lock is held.
		synchronized (certs) {
			cert = certs.get(info.getSelector());
			// Cached before as a plain public key certificate: the decoded certificate is reused
			// without re-reading the card, and the entry is replaced by the holder form.
			if (cert != null && cert != FAILED && !(cert instanceof CardHolderCertificate)) {
				// read before as plain public key certificate; upgrade
				cert = new CardHolderCertificate(card, info, cert.getCertificate());
				certs.put(info.getSelector(), cert);
			}
			if (cert == null) {
				try {
					IX509Certificate x509Cert = load(product, connection, info.getSelector());
					cert = new CardHolderCertificate(card, info, x509Cert);
				} catch (CardApplicationException e) {
					// The failure is cached, so later calls return null without touching the card
					// again.
					cert = FAILED;
				}
				certs.put(info.getSelector(), cert);
			}
		}
		if (cert == FAILED) {
			return null;
		}
		CardHolderCertificate result = (CardHolderCertificate) cert;
		// Runs outside the cache lock; loadCACertificates locks the instance and loads only once.
		result.loadCACertificates(product, connection);
		return result;
	}

	private Set<ICardPublicKeyCertificate> caCertificates;

	protected CardHolderCertificate(ICard card, ICardHolderCertificateInfo info, IX509Certificate certificate) {
		super(card, info, certificate);
	}

	/**
	 * No attribute certificates are read from cards.
	 */
	@Override
	public Set<ICardAttributeCertificate> getAttributeCertificates() {
		return Collections.emptySet();
	}

	@Override
	public Set<ICardPublicKeyCertificate> getCACertificates() {
		// Empty until loadCACertificates has run.
		if (caCertificates == null) {
			return Collections.emptySet();
		}
		return caCertificates;
	}

	public ICardHolderCertificateInfo getCardHolderCertificateInfo() {
		return (ICardHolderCertificateInfo) getInfo();
	}

	@Override
	public IPinInfo getPinInfo() {
		return getCardHolderCertificateInfo().getPinInfo();
	}

	@Override
	public IPrivateKeyInfo getPrivateKeyInfo() {
		return getCardHolderCertificateInfo().getPrivateKeyInfo();
	}

	protected synchronized void loadCACertificates(ICardProduct product, ICardConnection connection) {
		if (caCertificates != null) {
			return;
		}
		Set<ICardPublicKeyCertificate> result = new LinkedHashSet<ICardPublicKeyCertificate>();
		ICardCertificateInfo[] infos = getCardHolderCertificateInfo().getCACertificateInfos();
		if (infos != null) {
			for (ICardCertificateInfo caInfo : infos) {
				CardPublicKeyCertificate caCert = CardPublicKeyCertificate.create(product, connection, caInfo);
				// Unreadable CA certificates (null) and the holder certificate itself are left
				// out.
				if (caCert != null && !caCert.equals(this)) {
					result.add(caCert);
				}
			}
		}
		// Stored unmodifiable; a non-null set marks loading as done.
		caCertificates = Collections.unmodifiableSet(result);
	}
}
