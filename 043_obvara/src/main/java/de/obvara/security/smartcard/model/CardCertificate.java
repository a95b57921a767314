package de.obvara.security.smartcard.model;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.X509CertificateProxy;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.app.filesystem.IFileSystemApplication;
import de.obvara.security.smartcard.card.ICard;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.app.CardApplicationException;

import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A certificate read from a smart card file.
 * <p>
 * The certificates read from a card are cached with the card (as a card attribute), keyed by the
 * file selector they were read from, so a card file is read at most once per card session.
 */
public abstract class CardCertificate extends X509CertificateProxy implements ICardCertificate {

	/**
	 * Keys derive from the class name so they do not collide with other card attributes.
	 */
	private static final String ATTR_CARD_CERTIFICATES = CardCertificate.class.getName() + ".certificates"; //$NON-NLS-1$

	private static final String ATTR_PK_CARD_CERTIFICATES = CardCertificate.class.getName() + ".pkCertificates"; //$NON-NLS-1$

	/**
	 * Marker cached for a selector whose certificate could not be read.
	 */
	protected static final CardCertificate FAILED = new CardCertificate(null, null, null) {
		@Override
		public String toString() {
			return "failed card certificate"; //$NON-NLS-1$
		}
	};

	/**
	 * The (modifiable, synchronize on it) cache of the certificates of the card, including
	 * {@link #FAILED} markers.
	 */
	@SuppressWarnings("unchecked")
	protected static Map<CardFileSelector, CardCertificate> basicGetCardCertificates(ICard card) {
		// Locked on the card so that concurrent callers do not each create a map and overwrite
		// each other. Access to the map itself is guarded by locking the map.
		synchronized (card) {
			Object value = card.getAttribute(ATTR_CARD_CERTIFICATES);
			if (value instanceof Map) {
				return (Map<CardFileSelector, CardCertificate>) value;
			}
			Map<CardFileSelector, CardCertificate> certs = new HashMap<CardFileSelector, CardCertificate>();
			card.setAttribute(ATTR_CARD_CERTIFICATES, certs);
			return certs;
		}
	}

	/**
	 * Remember the public key certificates found for the card (e.g. by a certificate extraction).
	 */
	public static void cachePKCardCertificates(ICard card, List<ICardPublicKeyCertificate> certificates) {
		if (card == null) {
			return;
		}
		// An unmodifiable copy, so later changes to the caller's list do not reach the cache.
		// Passing null stores null, after which getPKCardCertificates returns null.
		card.setAttribute(ATTR_PK_CARD_CERTIFICATES,
				certificates == null ? null : Collections.unmodifiableList(new ArrayList<>(certificates)));
	}

	/**
	 * The certificates successfully read from the card so far (a copy).
	 */
	public static Map<CardFileSelector, CardCertificate> getCardCertificates(ICard card) {
		Map<CardFileSelector, CardCertificate> certs = basicGetCardCertificates(card);
		Map<CardFileSelector, CardCertificate> result = new LinkedHashMap<CardFileSelector, CardCertificate>();
		// Copied under the map lock with FAILED markers left out, so callers can iterate the
		// result without locking.
		synchronized (certs) {
			for (Map.Entry<CardFileSelector, CardCertificate> entry : certs.entrySet()) {
				if (entry.getValue() != FAILED) {
					result.put(entry.getKey(), entry.getValue());
				}
			}
		}
		return result;
	}

	/**
	 * The public key certificates cached with {@link #cachePKCardCertificates(ICard, List)}, or null
	 * if none are cached.
	 */
	@SuppressWarnings("unchecked")
	public static List<ICardPublicKeyCertificate> getPKCardCertificates(ICard card) {
		if (card == null) {
			return null;
		}
		Object value = card.getAttribute(ATTR_PK_CARD_CERTIFICATES);
		if (value instanceof List) {
			return (List<ICardPublicKeyCertificate>) value;
		}
		return null;
	}

	/**
	 * Read and decode the certificate in the file <code>selector</code> of the card.
	 */
	protected static IX509Certificate load(ICardProduct product, ICardConnection connection,
			CardFileSelector selector) throws CardApplicationException {
		IFileSystemApplication fileSystem = product.createCardApplication(connection, IFileSystemApplication.class);
		// A missing or empty file, a null decode result or any decoding exception all become
		// CardApplicationException, which callers cache as FAILED.
		byte[] data = fileSystem.readBinaryCached(selector);
		if (data == null || data.length == 0) {
			throw new CardApplicationException("no certificate in " + selector); //$NON-NLS-1$
		}
		try {
			IX509Certificate certificate = CertificateTools.createCertificate(data);
			if (certificate == null) {
				throw new CardApplicationException("no certificate in " + selector); //$NON-NLS-1$
			}
			return certificate;
		} catch (CertificateException | RuntimeException e) {
			throw CardApplicationException.create("invalid certificate in " + selector, e); //$NON-NLS-1$
		}
	}

	private final ICard card;

	private final ICardCertificateInfo info;

	private ICertificateProvider certificateProvider;

	protected CardCertificate(ICard card, ICardCertificateInfo info, IX509Certificate certificate) {
		super(certificate);
		this.card = card;
		this.info = info;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// Without a decoded certificate, only the identity check above can make two objects equal.
		if (getImpl() == null) {
			return false;
		}
		if (obj instanceof CardCertificate) {
			return getImpl().equals(((CardCertificate) obj).getImpl());
		}
		// Also equal to a plain certificate equal to the decoded one; hashCode below follows the
		// same rule.
		return getImpl().equals(obj);
	}

	@Override
	public ICard getCard() {
		return card;
	}

	/**
	 * The certificate as decoded from the card.
	 */
	public IX509Certificate getCertificate() {
		return getImpl();
	}

	@Override
	public ICertificateProvider getCertificateProvider() {
		// An explicitly set provider overrides the one of the decoded certificate.
		if (certificateProvider != null) {
			return certificateProvider;
		}
		return getImpl() == null ? null : getImpl().getCertificateProvider();
	}

	@Override
	public ICardCertificateInfo getInfo() {
		return info;
	}

	@Override
	public int hashCode() {
		return getImpl() == null ? System.identityHashCode(this) : getImpl().hashCode();
	}

	/**
	 * The provider this certificate was found by (e.g. a smart card certificate provider).
	 */
	public void setCertificateProvider(ICertificateProvider certificateProvider) {
		this.certificateProvider = certificateProvider;
	}

	@Override
	public String toString() {
		return "card certificate " + (info == null ? "" : info.getId()) + " " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ (getImpl() == null ? "" : String.valueOf(getImpl().getSubjectX500Principal())); //$NON-NLS-1$
	}
}
