/*
 * Builds a signature for the adbe.x509.rsa_sha1 subfilter. The contents are an ASN.1 octet string
 * holding the signature value, and the certificates come from PDSignature.getCert.
 * createSignatureContainer unwraps the octet string, decodes the certificates through
 * getCertificates, and combines both into an EncodedSignature labelled "PKCS1Type1" with hash
 * "SHA1".
 */
package de.obvara.pdf.signature.verification;

import de.obvara.asn1.model.ASN1Tools;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.pd.PDSignature;
import de.obvara.security.certificate.IX509CertificateFactory;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.X509CertificateFactory;
import de.obvara.security.signature.EncodedSignature;
import de.obvara.security.signature.ISignatureContainer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.cert.CertificateException;
import java.util.List;

public class SignatureFactoryX509RsaSha1 implements
		ISignatureContainerFactory {

	public static final String RSA = "RSA";

	/**
	 * The name of the signature encoding (used in PDF /SubFilter ) of a signature
	 * created with this filter.
	 */
	public static final COSName CN_ADOBE_X509_RSA_SHA1 = COSName
			.constant("adbe.x509.rsa_sha1");

	public SignatureFactoryX509RsaSha1() {
	}

	@Override
	public ISignatureContainer createSignatureContainer(PDSignature signature)
			throws IOException, GeneralSecurityException {
		byte[] bytes = signature.getContentBytes();
		if (bytes.length == 0) {
			return null;
		}
		// Only the octets inside the ASN.1 octet string are passed on as the signature value.
		byte[] sigCore = ASN1Tools.getASN1OctetStringOctets(bytes);
		// This is null when the signature lists no certificates, and the EncodedSignature then
		// receives null.
		IX509PublicKeyCertificate certs[] = getCertificates(signature);

		return new EncodedSignature(sigCore, "PKCS1Type1", "SHA1", certs);
	}

	private IX509PublicKeyCertificate[] getCertificates(PDSignature signature)
			throws CertificateException {
		List<?> cert = signature.getCert();
		// An absent list and an empty list both give null, not an empty array.
		if (cert == null || cert.isEmpty()) {
			return null;
		}
		IX509CertificateFactory certFactory = X509CertificateFactory.get();

		IX509PublicKeyCertificate[] result = new IX509PublicKeyCertificate[cert
				.size()];
		for (int i = 0; i < result.length; i++) {
			// Each list element must be a byte array holding one encoded certificate; any other
			// element type throws ClassCastException. Order is kept, so a list of three entries
			// gives three certificates, with result[0] decoded from cert.get(0).
			byte[] encoded = (byte[]) cert.get(i);
			// An exception from decoding any one certificate propagates, so no partially filled
			// array is returned.
			result[i] = certFactory
					.createPublicKeyCertificate(new ByteArrayInputStream(
							encoded));
		}
		return result;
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
