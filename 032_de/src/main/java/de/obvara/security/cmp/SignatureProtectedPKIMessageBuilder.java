/*
 * Protects CMP messages with a signature from an ISigner. createPKIMessage sets the protection
 * algorithm from the signer's encryption algorithm and SHA1, then builds the header. It digests
 * the header and body bytes and has the signer sign that digest. It attaches the signer's
 * certificate path as the message's extra certificates. The message signer must be set before
 * building.
 */
package de.obvara.security.cmp;

import de.obvara.asn1.model.ASN1Tools;
import de.obvara.security.algorithm.common.SignatureAlgorithm;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.signature.common.ToBeSignedData;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.digest.IDigester;

import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.security.GeneralSecurityException;
import java.security.cert.CertificateEncodingException;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.cmp.CMPCertificate;
import org.bouncycastle.asn1.cmp.PKIBody;
import org.bouncycastle.asn1.cmp.PKIHeader;
import org.bouncycastle.asn1.cmp.PKIHeaderBuilder;
import org.bouncycastle.asn1.cmp.PKIMessage;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

public class SignatureProtectedPKIMessageBuilder extends
		CommonPKIMessageBuilder {

	private ISigner messageSigner;

	public SignatureProtectedPKIMessageBuilder() {
		super();
	}

	public SignatureProtectedPKIMessageBuilder(ISigner messageSigner) {
		super();
		setMessageSigner(messageSigner);
	}

	@Override
	public PKIMessage createPKIMessage(PKIHeaderBuilder headerBuilder,
			PKIBody body) throws CMPException {
		CMPCertificate[] cmpCertificates = null;

		try {
			// For this protection method, we support just sha-1
			IDigester digester = DigestTools.createDigester("SHA1");
			// The algorithm identifier is set before the header is built, since the header bytes
			// are part of what gets signed.
			String algId = SignatureAlgorithm.createOID(getMessageSigner()
					.getEncryptionAlgorithmName(), digester.getAlgorithmName(),
					null);
			headerBuilder.setProtectionAlg(new AlgorithmIdentifier(
					new ASN1ObjectIdentifier(algId)));
			PKIHeader header = headerBuilder.build();
			IDigest digest = digester
					.digest(getProtectedBytes(header, body));
			// Waits on the signer's future; interruption or failure becomes CMPException like the
			// other errors.
			byte[] signature = getMessageSigner().sign(ToBeSignedData.create(digest.getEncoded())).get().getEncodedSignature();
			DERBitString bitStr = new DERBitString(signature);
			IX509PublicKeyCertificate[] certificatePath = getMessageSigner()
					.getCertificatePath();
			// A signer without a certificate path gets an empty extra-certificate array rather
			// than null.
			if (certificatePath == null) {
				cmpCertificates = new CMPCertificate[0];
			} else {
				cmpCertificates = toCMPCertificates(certificatePath);
			}
			return new PKIMessage(header, body, bitStr, cmpCertificates);
		} catch (GeneralSecurityException e) {
			throw new CMPException(e);
		} catch (InterruptedException | ExecutionException e) {
			throw new CMPException(e);
		} catch (IOException e) {
			throw new CMPException(e);
		}
	}

	public ISigner getMessageSigner() {
		return messageSigner;
	}

	public void setMessageSigner(ISigner messageSigner) {
		this.messageSigner = messageSigner;
	}

	protected CMPCertificate[] toCMPCertificates(IX509Certificate[] certificates)
			throws IOException {
		// A null input gives null, though createPKIMessage checks for null before calling.
		if (certificates == null)
			return null;

		CMPCertificate[] result = new CMPCertificate[certificates.length];

		for (int i = 0; i < certificates.length; i++) {
			try {
				// Each certificate is parsed from its encoding into a CMPCertificate, keeping the
				// input order; an encoding failure stops the conversion as IOException.
				result[i] = CMPCertificate.getInstance(ASN1Tools
						.create(certificates[i].getEncoded()));
			} catch (CertificateEncodingException e) {
				throw new IOException(e);
			}
		}
		return result;
	}

}
