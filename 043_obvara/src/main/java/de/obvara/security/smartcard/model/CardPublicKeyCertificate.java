/*
 * Wraps an X.509 public key certificate read from a smart card and exposes its fields by
 * delegating to the loaded certificate. create keeps one result per selector in a per-card map, so
 * repeated calls for the same selector reuse the stored result; a failed read is kept as well. The
 * constructor derives the certificate usage from the usage declared in the info, plus a qualified
 * marker when the certificate is judged qualified.
 */
package de.obvara.security.smartcard.model;

import de.obvara.security.certificate.CertificateUsage;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.ICard;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.standard.validation.QCTools;

import java.io.IOException;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class CardPublicKeyCertificate extends CardCertificate implements
		ICardPublicKeyCertificate {

	static public CardPublicKeyCertificate create(ICardProduct product, ICardConnection connection,
			ICardCertificateInfo info) {
		ICard card = connection.getCard();
		Map<CardFileSelector, CardCertificate> certs = basicGetCardCertificates(card);
		CardCertificate cert = null;
		// Holding the map's lock across lookup, load and store keeps concurrent callers on this
		// map from loading the same selector twice.
		synchronized (certs) {
			cert = certs.get(info.getSelector());
			if (cert == null) {
				try {
					IX509Certificate x509Cert = load(product, connection, info.getSelector());
					cert = new CardPublicKeyCertificate(connection.getCard(), info, x509Cert);
				} catch (CardApplicationException e) {
					// A load failure is stored as the FAILED marker, so later calls return null at
					// once without reading the card again.
					cert = FAILED;
				}
				certs.put(info.getSelector(), cert);
			}
		}
		if (cert == FAILED) {
			return null;
		}
		// The cast assumes that any entry cached under this selector was created here as a
		// CardPublicKeyCertificate.
		return (CardPublicKeyCertificate) cert;
	}

	private final CertificateUsage certificateUsage;

	protected CardPublicKeyCertificate(ICard card, ICardCertificateInfo info,
			IX509Certificate certificate) {
		super(card, info, certificate);
		String[] qualifiers = null;
		try {
			// Qualifiers stay null unless the check reports a postulated qualification. An
			// IOException from the check also leaves them null.
			if (QCTools.isQualificationPostulated(this)) {
				qualifiers = new String[] { "qualifiedCertificate" };
			}
		} catch (IOException e) {
			// ignore
		}
		certificateUsage = new CertificateUsage(info.getCertificateUsage(),
				qualifiers);
	}

	public String getAlias() {
		return null;
	}

	public int getBasicConstraints() {
		return getPublicKeyCertificate().getBasicConstraints();
	}

	public CertificateUsage getCertificateUsage() {
		return certificateUsage;
	}

	public List getExtendedKeyUsage() throws CertificateParsingException {
		return getPublicKeyCertificate().getExtendedKeyUsage();
	}

	public Collection getIssuerAlternativeNames()
			throws CertificateParsingException {
		return getPublicKeyCertificate().getIssuerAlternativeNames();
	}

	public int getKeyBitSize() {
		return getPublicKeyCertificate().getKeyBitSize();
	}

	public boolean[] getKeyUsage() {
		return getPublicKeyCertificate().getKeyUsage();
	}

	public PublicKey getPublicKey() {
		return getPublicKeyCertificate().getPublicKey();
	}

	/**
	 * The certificate given to the constructor must implement IX509PublicKeyCertificate, or this
	 * cast fails, and so does each getter that delegates to it.
	 */
	protected IX509PublicKeyCertificate getPublicKeyCertificate() {
		return (IX509PublicKeyCertificate) getCertificate();
	}

	public Collection getSubjectAlternativeNames()
			throws CertificateParsingException {
		return getPublicKeyCertificate().getSubjectAlternativeNames();
	}

	public boolean[] getSubjectUniqueID() {
		return getPublicKeyCertificate().getSubjectUniqueID();
	}

	@Override
	public X509Certificate toJavaCertificate() throws CertificateException {
		return getPublicKeyCertificate().toJavaCertificate();
	}

}
