/*
 * Builds a signature container for an adbe.x509.rsa_sha1 signature, whose contents hold a bare
 * signature value rather than CMS. The octets of the DER octet string become the signature value.
 * The certificates come from the signature dictionary's certificate list, and the algorithm is
 * fixed to RSA with SHA-1 in PKCS#1 type 1 form. All of these go into an EncodedSignature.
 */
package de.obvara.security.method.pdf.signature;

import de.obvara.asn1.model.ASN1Tools;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.pd.PDSignature;
import de.obvara.security.algorithm.common.AlgorithmSpec;
import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.algorithm.common.EncryptionAlgorithm;
import de.obvara.security.algorithm.common.SignatureAlgorithm;
import de.obvara.security.certificate.IX509CertificateFactory;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.X509CertificateFactory;
import de.obvara.security.signature.EncodedSignature;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.tools.function.OnError;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.cert.CertificateException;
import java.util.Collections;
import java.util.List;

public class SignatureFactoryX509RsaSha1 implements ISignatureContainerFactory {

	final public static String RSA = "RSA";

	final static public COSName CN_ADOBE_X509_RSA_SHA1 = COSName
			.constant("adbe.x509.rsa_sha1");

	@Override
	public ISignatureContainer createSignatureContainer(PDSignature pdSignature)
			throws IOException, GeneralSecurityException {
		byte[] pkcs1Bytes = pdSignature.getContentBytes();
		if (pkcs1Bytes.length == 0) {
			return null;
		}
		// Unwraps the ASN.1 OCTET STRING so only its octets, the raw signature value, are stored.
		byte[] content = ASN1Tools.getASN1OctetStringOctets(pkcs1Bytes);
		List<IX509PublicKeyCertificate> certs = getCertificates(pdSignature);
		AlgorithmSpec digestAlgorithmSpec = new AlgorithmSpec(
				DigestAlgorithm.ALG_SHA1);
		// Builds the OID from the RSA encryption and SHA-1 digest algorithms plus the padding
		// label, then resolves it to the canonical SignatureAlgorithm.
		String oid = SignatureAlgorithm.createOID(
				EncryptionAlgorithm.ALG_RSA, DigestAlgorithm.ALG_SHA1,
				"PKCS1Type1");
		SignatureAlgorithm signatureAlgorithm = SignatureAlgorithm
				.lookupAlgorithmCanonical(oid);
		AlgorithmSpec signatureAlgorithmSpec = new AlgorithmSpec(
				signatureAlgorithm);
		return new EncodedSignature(content, signatureAlgorithmSpec,
				digestAlgorithmSpec, certs);
	}

	protected List<IX509PublicKeyCertificate> getCertificates(
			PDSignature pdSignature) throws CertificateException {
		List<byte[]> certs = pdSignature.getCert();
		// A missing or empty certificate list gives an empty list, not null.
		if ((certs == null) || certs.isEmpty()) {
			return Collections.<IX509PublicKeyCertificate> emptyList();
		}
		IX509CertificateFactory factory = X509CertificateFactory.get();
		// Each encoded certificate is converted in order; both return paths give unmodifiable
		// lists.
		return certs.stream().map(
				OnError.<byte[], IX509PublicKeyCertificate> rethrow(
						factory::createPublicKeyCertificate)).toList();
	}

	@Override
	public COSName getEncoding() {
		return CN_ADOBE_X509_RSA_SHA1;
	}

	@Override
	public COSName getName() {
		return null;
	}

}
