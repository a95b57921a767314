package de.obvara.security.device.pkcs11.app;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.pkcs11.Pkcs11Exception;
import de.obvara.security.device.pkcs11.device.Pkcs11Device;
import de.obvara.security.device.pkcs11.util.Pkcs11Tools;

import iaik.pkcs.pkcs11.Session;
import iaik.pkcs.pkcs11.TokenException;
import iaik.pkcs.pkcs11.objects.ByteArrayAttribute;
import iaik.pkcs.pkcs11.objects.PrivateKey;
import iaik.pkcs.pkcs11.objects.X509PublicKeyCertificate;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * Picks the first certificate on the token that passes the filter and has a signing private key
 * with the same CKA_ID.
 */
public class CertificateFilterSignerIdentifier implements SignerIdentifier {

	/**
	 * The maximum number of certificate objects queried per session call.
	 */
	private static final int MAX_OBJECT_COUNT = 10;

	private Predicate<IX509Certificate> certificateFilter;

	/**
	 * Create a new CertificateFilterSignerIdentifier
	 *
	 * @param certificateFilter the certificate filter to select the desired private
	 *                          key.
	 */
	public CertificateFilterSignerIdentifier(Predicate<IX509Certificate> certificateFilter) {
		this.certificateFilter = certificateFilter;
	}

	/**
	 * Find the first matching private key on the {@code device}. It returns the
	 * first {@link CertifiedPrivateKey} for which the stored certificate matches the
	 * certificate filter and the associated private key is found.
	 */
	@Override
	public CertifiedPrivateKey findPrivateKey(Pkcs11Device device) throws Pkcs11Exception {
		// The session is always released, also when the search throws or finds nothing.
		Session session = device.acquireSession();
		try {
			return findPrivateKey(session);
		} finally {
			device.releaseSession(session);
		}
	}

	private CertifiedPrivateKey findPrivateKey(Session session) throws Pkcs11Exception {
		// All certificates are collected and the search is closed before any private key search
		// starts, since a session allows only one active object search at a time.
		List<X509PublicKeyCertificate> candidates = findCertificates(session, createCertificateTemplate());

		for (X509PublicKeyCertificate candidate : candidates) {
			// convert X509PublicKeyCertificate to IX509PublicKeyCertificate
			IX509PublicKeyCertificate certificate = Pkcs11Tools.toIX509PublicKeyCertificate(candidate);
			// A matching certificate without a signing key is skipped and the next candidate is
			// tried; null is returned when none qualifies.
			if (certificateFilter.test(certificate)) {
				PrivateKey privateKey = findPrivateKeyById(session, candidate.getId());
				if (privateKey != null) {
					return new CertifiedPrivateKey(privateKey, certificate);
				}
			}
		}
		return null;
	}

	/**
	 * Get all certificates in {@code session} that match {@code template}.
	 */
	private List<X509PublicKeyCertificate> findCertificates(Session session, X509PublicKeyCertificate template)
			throws Pkcs11Exception {

		List<X509PublicKeyCertificate> candidates = new ArrayList<>();

		try {
			session.findObjectsInit(template);
			try {
				Object[] objects;
				do {
					// Reads in batches of MAX_OBJECT_COUNT until an empty batch signals the end;
					// 23 certificates take batches of 10, 10, 3 and 0.
					objects = session.findObjects(MAX_OBJECT_COUNT);
					for (Object object : objects) {
						X509PublicKeyCertificate certificate = (X509PublicKeyCertificate) object;
						candidates.add(certificate);
					}
				} while (objects.length > 0);
			} finally {
				// findObjectsFinal must run even on failure, or the session stays locked in search
				// mode.
				session.findObjectsFinal();
			}
		} catch (TokenException e) {
			throw new Pkcs11Exception(
					PACKAGE.Messages.getString("CertificateFilterSignerIdentifier.failedToFindCertificate"), e);
		}

		return candidates;
	}

	private X509PublicKeyCertificate createCertificateTemplate() {
		// Search for every certificate
		return new X509PublicKeyCertificate();
	}

	/**
	 * Creates a new template and searches for private keys having the same ID.
	 * <p>
	 * Returns the first private key that signs.
	 * </p>
	 */
	private PrivateKey findPrivateKeyById(Session session, ByteArrayAttribute id) throws Pkcs11Exception {
		// Search for a private signature key
		PrivateKey template = new PrivateKey();
		// Only keys marked for signing are considered, not decryption-only keys with the same ID.
		template.getSign().setValue(true);
		// Match the id of the certificate
		template.getId().setByteArrayValue(id.getByteArrayValue());

		try {
			session.findObjectsInit(template);
			try {
				// Only the first match is used; several keys sharing the ID yield an arbitrary
				// one.
				Object[] objects = session.findObjects(1);
				return objects.length > 0 ? (PrivateKey) objects[0] : null;
			} finally {
				session.findObjectsFinal();
			}
		} catch (TokenException e) {
			throw new Pkcs11Exception(
					PACKAGE.Messages.getString("CertificateFilterSignerIdentifier.failedToFindPrivateKey"), e);
		}
	}

}
