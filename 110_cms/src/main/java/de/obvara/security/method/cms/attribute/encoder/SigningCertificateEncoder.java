/*
 * Produces the signed ESS signing-certificate attribute, which ties a CMS signature to the
 * signer's own certificate. getAttribute takes the first certificate of the signer's path. It
 * hashes that certificate's encoding with the builder's digest algorithm and pairs the hash with
 * an issuer-and-serial reference built by getIssuerSerial. The OID of that algorithm picks between
 * the version-1 structure, which has no algorithm field, and the v2 structure, which names the
 * algorithm. A missing certificate or a failed hash gives null instead of an attribute.
 */
package de.obvara.security.method.cms.attribute.encoder;

import de.obvara.asn1.cms.CMS;
import de.obvara.asn1.cms.SignerInfo;
import de.obvara.asn1.cms.attr.AttributeSigningCertificate;
import de.obvara.asn1.cms.attr.AttributeSigningCertificateV2;
import de.obvara.asn1.cms.attr.ESSCertID;
import de.obvara.asn1.cms.attr.ESSCertIDv2;
import de.obvara.asn1.cms.attr.SigningCertificate;
import de.obvara.asn1.cms.attr.SigningCertificateV2;
import de.obvara.asn1.common.Attribute;
import de.obvara.asn1.common.GeneralName;
import de.obvara.asn1.common.GeneralNames;
import de.obvara.asn1.model.ASN1Tools;
import de.obvara.asn1.x509.CertificateSerialNumber;
import de.obvara.asn1.x509.Name;
import de.obvara.asn1.x509.attr.IssuerSerial;
import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.method.cms.signature.ICMSSignatureContainerBuilder;
import de.obvara.security.signature.common.ISignatureData;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.digest.IDigester;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SigningCertificateEncoder implements IAttributeEncoder {

	/**
	 * Used only to record hash failures in getCertHash, which then return null instead of
	 * throwing.
	 */
	private static final Logger Log = LoggerFactory
			.getLogger(SigningCertificateEncoder.class);

	@Override
	public Attribute getAttribute(ICMSSignatureContainerBuilder builder, CMS cms,
			SignerInfo signerInfo, ISignatureData signatureData) throws IOException {
		// Index 0 of the path is taken as the signer's certificate; a null or empty path means no
		// attribute is produced.
		IX509PublicKeyCertificate[] certs = builder.getSigner().getCertificatePath();
		IX509PublicKeyCertificate cert = null;
		if (certs != null && certs.length > 0) {
			cert = certs[0];
		}
		if (cert == null) {
			return null;
		}

		// The certificate is hashed with the same algorithm as the signature digest, so this one
		// name decides both the hash bytes and which attribute structure is built below.
		String algorithmName = builder.getDigest().getAlgorithmName();
		String algorithmOid = DigestAlgorithm.lookupOID(algorithmName);
		IssuerSerial issuerSerial = getIssuerSerial(cert);
		byte[] certHash = getCertHash(cert, algorithmName);
		// A null hash (unknown algorithm or unencodable certificate) drops the attribute without
		// failing the signature; the cause is only logged.
		if (certHash == null) {
			return null;
		}

		if ("1.3.14.3.2.26".equals(algorithmOid)) {
			// SHA-1: use signing-certificate attribute without hash algorithm
			AttributeSigningCertificate attr = AttributeSigningCertificate.FACTORY.createNew();
			SigningCertificate signingCert = SigningCertificate.FACTORY.createNew();
			attr.addSigningCertificate(signingCert);
			ESSCertID certId = ESSCertID.FACTORY.createNew();
			signingCert.addCert(certId);

			certId.setCertHash(certHash);
			certId.setIssuerSerial(issuerSerial);
			return attr;
		}

		// other digests: use signing-certificate-v2 attribute with explicit hash algorithm
		AttributeSigningCertificateV2 attr = AttributeSigningCertificateV2.FACTORY.createNew();
		SigningCertificateV2 signingCert = SigningCertificateV2.FACTORY.createNew();
		attr.addSigningCertificate(signingCert);
		ESSCertIDv2 certId = ESSCertIDv2.FACTORY.createNew();
		signingCert.addCert(certId);

		// Unlike the version-1 branch, v2 records the algorithm OID, so a verifier can recompute
		// the same hash, for example with a SHA-256 digest.
		certId.setHashAlgorithmOID(algorithmOid);
		certId.setCertHash(certHash);
		certId.setIssuerSerial(issuerSerial);
		return attr;
	}

	/**
	 * Digests the complete encoded certificate. It returns null after logging a warning when the
	 * algorithm is unknown to DigestTools or the certificate cannot be encoded.
	 */
	private byte[] getCertHash(IX509Certificate cert, String algorithmName) {
		try {
			IDigester digester = DigestTools.createDigester(algorithmName);
			IDigest digest = digester.digest(cert.getEncoded());
			return digest.getBytes();
		} catch (NoSuchAlgorithmException | CertificateEncodingException e) {
			Log.warn(e.getMessage(), e);
		}
		return null;
	}

	/**
	 * Builds the issuer-and-serial reference. The encoded issuer principal is re-parsed into an
	 * ASN.1 Name and wrapped as the sole GeneralName, and the serial number is copied from the
	 * certificate. Parse problems surface through the declared IOException.
	 */
	private IssuerSerial getIssuerSerial(IX509Certificate cert) throws IOException {
		GeneralNames generalNames = GeneralNames.FACTORY.createNew();
		Name issuer = Name.FACTORY.create(ASN1Tools.create(cert.getIssuerX500Principal().getEncoded()));
		GeneralName name = GeneralName.create(issuer);
		generalNames.addName(name);

		IssuerSerial issuerSerial = IssuerSerial.FACTORY.createNew();
		issuerSerial.setIssuer(generalNames);
		issuerSerial.setSerial(CertificateSerialNumber.create(cert.getSerialNumber()));
		return issuerSerial;
	}

	@Override
	public boolean isToBeSigned() {
		return true;
	}
}
