/*
 * Lazily reads a list of trusted-list digital identities into certificates, a subject key
 * identifier, a subject principal and a public key field. Each getter first calls initDigitalIds,
 * which runs readDigitalId once for every identity while holding the instance lock. Later
 * identities overwrite the single-valued fields, while certificates accumulate in a list. When the
 * context is an ICertificateProvider, each parsed CommonX509Certificate is linked to that
 * provider.
 */
package de.obvara.security.tl.impl;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.X509CertificateFactory;
import de.obvara.security.certificate.common.CommonX509Certificate;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.tl.IDigitalIdentitySupport;

import java.io.ByteArrayInputStream;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.List;

import javax.security.auth.x500.X500Principal;

import org.etsi.uri._02231.v2.DigitalIdentityType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3._2000._09.xmldsig.KeyValueType;

/**
 * An implementation of {@link IDigitalIdentitySupport} based on a list of
 * {@link DigitalIdentityType} objects.
 * 
 * 
 */
public class ServiceDigitalIdentities implements IDigitalIdentitySupport {

	private static final Logger Log = LoggerFactory.getLogger(ServiceDigitalIdentities.class);

	private List<IX509PublicKeyCertificate> certificates;

	private PublicKey publicKey;

	private X500Principal subject;

	private byte[] subjectKeyIdentifier;

	private final List<DigitalIdentityType> digitalIdentities;

	private final Object context;

	/**
	 * Set to true before any identity is read, so initDigitalIds does its work at most once per
	 * instance.
	 */
	private boolean initializedDigitalIds;

	/**
	 * Create a {@link IDigitalIdentitySupport} instance supporting the provided
	 * <b>digitalIdentities</b>.
	 * <p>
	 * The optional <b>context</b> should provide the implementation issuing the
	 * underlying <b>digitalIdentities</b>.
	 * 
	 * @param digitalIdentities
	 *            Never null, but possibly empty
	 * @param context
	 *            The context does not change once the implementation gets
	 *            available.
	 */
	public ServiceDigitalIdentities(List<DigitalIdentityType> digitalIdentities, Object context) {
		super();

		this.digitalIdentities = digitalIdentities;
		this.context = context;
	}

	@Override
	public List<IX509PublicKeyCertificate> getCertificates() {
		initDigitalIds();
		// Returns a copy, so callers cannot change the cached list.
		return new ArrayList<>(certificates);
	}

	@Override
	public PublicKey getPublicKey() {
		initDigitalIds();
		return publicKey;
	}

	@Override
	public byte[] getSubjectKeyIdentifier() {
		initDigitalIds();
		return subjectKeyIdentifier;
	}

	@Override
	public X500Principal getSubjectX500Principal() {
		initDigitalIds();
		return subject;
	}

	/**
	 * Synchronized, so concurrent first calls do not read the identities twice. The loop walks
	 * over a copy of the supplied list.
	 */
	protected synchronized void initDigitalIds() {
		if (initializedDigitalIds) {
			return;
		}
		initializedDigitalIds = true;

		certificates = new ArrayList<>();
		for (DigitalIdentityType digitalId : new ArrayList<>(digitalIdentities)) {
			readDigitalId(digitalId);
		}
	}

	/**
	 * Checks the identity's alternatives in a fixed order: certificate, then SKI, then subject
	 * name, then key value. Only the first one present is handled. For example, an identity
	 * carrying both a certificate and an SKI adds the certificate and leaves subjectKeyIdentifier
	 * unchanged.
	 */
	protected void readDigitalId(DigitalIdentityType digitalId) {

		byte[] bCertificate = digitalId.getX509Certificate();
		if (bCertificate == null) {
			byte[] x509ski = digitalId.getX509SKI();
			if (x509ski == null) {
				String x509SubjectName = digitalId.getX509SubjectName();
				if (x509SubjectName == null) {
					KeyValueType keyValue = digitalId.getKeyValue();
					if (keyValue == null) {
						digitalId.getOther();
					} else {
						// TODO build a public key object
						publicKey = null;
					}
				} else {
					try {
						// A subject name that fails to parse is only logged at trace level, and
						// subject keeps its previous value.
						subject = CertificateTools.parsePrincipal(x509SubjectName);
					} catch (Exception e) {
						Log.trace("Error parsing service digital id. Cannot parse '{}' ({})", x509SubjectName,
								e.getMessage());
					}
				}
			} else {
				subjectKeyIdentifier = x509ski;
			}
		} else {
			try {
				IX509PublicKeyCertificate certificate = (IX509PublicKeyCertificate) X509CertificateFactory.get()
						.createCertificate(new ByteArrayInputStream(bCertificate));
				// The provider is attached only when the certificate is a CommonX509Certificate
				// and the context is an ICertificateProvider. Other certificates are added without
				// a provider.
				if (certificate instanceof CommonX509Certificate) {
					if (context instanceof ICertificateProvider) {
						// only if this is certificateProvider related!
						((CommonX509Certificate) certificate)
								.setCertificateProvider((ICertificateProvider) context);
					}
				}
				certificates.add(certificate);
			} catch (Exception e) {
				// A certificate that cannot be decoded or cast is logged and skipped, and the
				// remaining identities are still read.
				Log.warn(e.getMessage(), e);
			}
		}
	}

}
