/*
 * Shared decoding of the ESS signing-certificate attributes: subclasses supply the ASN.1 factory
 * for their attribute variant, and decodeAttribute parses the CMS attribute with it, walks each
 * SigningCertificate and its ESSCertID entries, and turns each entry into a model with issuer
 * name, serial number and certificate digest. An attribute without entries decodes to null.
 */
package de.obvara.security.method.cms.attribute.decoder;

import de.obvara.asn1.cms.attr.AttributeSigningCertificate;
import de.obvara.asn1.cms.attr.ESSCertID;
import de.obvara.asn1.cms.attr.SigningCertificate;
import de.obvara.asn1.common.Attribute;
import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.x509.attr.IssuerSerial;
import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.signature.attribute.IAttributeDecoder;
import de.obvara.security.signature.attribute.ISigningCertificate;
import de.obvara.security.signature.attribute.ISigningCertificateAttribute;
import de.obvara.security.signature.attribute.impl.SigningCertificateAttribute;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;

import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.security.auth.x500.X500Principal;

/**
 * General decoder for the signing certificate attributes defined in ESS
 * 
 */
public abstract class CommonSigningCertificateDecoder implements
		IAttributeDecoder {

	protected CommonSigningCertificateDecoder() {
	}

	private ISigningCertificateAttribute basicDecodeAttribute(
			Attribute cmsAttribute, List<ISigningCertificate> resultList) {
		// The factory result is cast to AttributeSigningCertificate, so getFactory has to create
		// that type or a subtype.
		AttributeSigningCertificate signingCert = (AttributeSigningCertificate) getFactory()
				.create(cmsAttribute);
		if (signingCert != null) {
			createSigningCertificates(signingCert.getSigningCertificates(),
					resultList);
		}
		// Null is returned both when the typed attribute could not be created and when it held no
		// ESSCertID entries.
		if (resultList.size() > 0) {
			return new SigningCertificateAttribute(
					resultList.toArray(new ISigningCertificate[resultList
							.size()]));
		}
		return null;
	}

	/**
	 * Create models for all signing certificate structures found in
	 * asnSigningCertificates.
	 * 
	 * 
	 * @param asnSigningCertificates
	 * @param resultList
	 */
	protected void createSigningCertificates(
			List<SigningCertificate> asnSigningCertificates,
			List<ISigningCertificate> resultList) {
		// Null SigningCertificate entries are skipped; models for the remaining entries are
		// appended to resultList in order, so two structures with two ids each add four models.
		for (SigningCertificate asnSigningCert : asnSigningCertificates) {
			if (asnSigningCert == null) {
				continue;
			}
			for (ESSCertID essCertId : asnSigningCert.getCerts()) {
				ISigningCertificate signingCert = getSigningCertificate(essCertId);
				if (signingCert != null) {
					resultList.add(signingCert);
				}
			}
		}
	}

	@Override
	public ISigningCertificateAttribute decodeAttribute(Object srcAttribute)
			throws IOException {
		Attribute cmsAttribute = (Attribute) srcAttribute;
		List<ISigningCertificate> resultList = new ArrayList<ISigningCertificate>();
		// Only IllegalArgumentException is translated here; it is wrapped with a fixed message so
		// callers receive it as IOException.
		try {
			return basicDecodeAttribute(cmsAttribute, resultList);
		} catch (IllegalArgumentException e) {
			throw new IOException(
					"Attribute 'SigningCertificateAttribute' could not be decoded",
					e);
		}
	}

	/**
	 * Build a {@link IDigest} for the <code>ESSCertID</code> provided.
	 * 
	 * 
	 * @param essCertId
	 * @return a {@link IDigest} for the <code>ESSCertID</code> provided.
	 */
	protected IDigest getDigest(ESSCertID essCertId) {
		String digestAlgo = essCertId.getHashAlgorithmOID();
		byte[] digestValue = essCertId.getCertHash();
		// The hash algorithm OID is mapped to a canonical DigestAlgorithm, whose name together
		// with the stored hash value builds the digest.
		DigestAlgorithm algorithm = DigestAlgorithm
				.lookupAlgorithmCanonical(digestAlgo);
		return DigestTools.createDigest(algorithm.getName(), digestValue);
	}

	/**
	 * Creates the typed attribute from a generic Attribute; basicDecodeAttribute casts its result
	 * to AttributeSigningCertificate.
	 */
	protected abstract ASN1Based.Factory getFactory();

	/**
	 * Build a String representation for the issuer certificate.
	 * 
	 * 
	 * @param issuerSerial
	 * @return a String representation for the issuer certificate.
	 */
	protected String getIssuerName(IssuerSerial issuerSerial) {
		X500Principal issuerPrincipal;
		// An issuer that cannot be parsed as a principal yields null instead of failing the whole
		// attribute.
		try {
			issuerPrincipal = CertificateTools.parsePrincipal(issuerSerial
					.getIssuer());
		} catch (IOException e) {
			return null;
		}
		if (issuerPrincipal != null) {
			return issuerPrincipal.toString();
		}
		return null;
	}

	/**
	 * Build a {@link ISigningCertificate} model instance for a
	 * <code>ESSCertID</code>.
	 * 
	 * 
	 * @param essCertId
	 * @return A {@link ISigningCertificate} model instance for a
	 *         <code>ESSCertID</code>.
	 */
	protected ISigningCertificate getSigningCertificate(ESSCertID essCertId) {
		BigInteger serialNumber = null;
		String issuerName = null;
		IssuerSerial issuerSerial = essCertId.getIssuerSerial();
		// The issuer/serial pair is optional in an ESSCertID; without it both serial number and
		// issuer name stay null and only the digest identifies the certificate.
		if (issuerSerial != null) {
			serialNumber = issuerSerial.getSerial().getValue();
			issuerName = getIssuerName(issuerSerial);
		}
		IDigest digest = getDigest(essCertId);
		return new de.obvara.security.signature.attribute.impl.SigningCertificate(
				issuerName, serialNumber, digest);
	}
}
