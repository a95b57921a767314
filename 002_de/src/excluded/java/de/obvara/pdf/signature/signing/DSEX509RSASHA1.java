/*
 * Produces raw RSA signatures over a document's byte range and stores them in the signature field,
 * with the signer's certificate path written alongside. When a field is initialized, the store
 * first derives the key size in bytes from the signer certificate. It then lets the base class
 * reserve contents sized from that key size, and only after that writes the certificate chain. At
 * signing time the byte range is digested, the encoded digest is signed, and the result is wrapped
 * with the algorithm name and the chain. encodeContent then places the raw signature bytes in an
 * ASN.1 octet string.
 */
package de.obvara.pdf.signature.signing;

import de.obvara.asn1.model.ASN1Tools;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.pd.PDSignature;
import de.obvara.pdf.signature.common.PDSignatureByteRange;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.signature.EncodedSignature;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.digest.IDigester;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.cert.CertificateEncodingException;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.DEROctetString;

/**
 * A {@link IPDDocumentSignatureEncoder} for Adobe.PPKLite sha1WithRSA
 * signatures.
 */
public class DSEX509RSASHA1 extends CommonPDDocumentSignatureEncoder {

	private class StoreSignatureField extends AbstractStoreSignatureField {

		private final COSName CN_ADOBE_X509_RSA_SHA1 = COSName
				.constant("adbe.x509.rsa_sha1");

		/**
		 * The RSA key size of the signer certificate in bytes, set in initialize before the
		 * contents are reserved.
		 */
		private int keySize;

		private IX509PublicKeyCertificate[] certChain;

		public StoreSignatureField() {
			super(CN_ADOBE_PPKLITE);
		}

		public StoreSignatureField(COSName fieldFilterName) {
			super(fieldFilterName);
		}

		/**
		 * Concatenates the encoded certificates in chain order and sets them as the signature's
		 * certificate data; if a certificate fails to encode, the loop stops and only the bytes
		 * written before it are stored.
		 */
		private void addCertificates() {
			ByteArrayOutputStream certDataStream = new ByteArrayOutputStream();
			try {
				for (int i = 0; i < certChain.length; i++) {
					certDataStream.write(certChain[i].getEncoded());
				}
			} catch (CertificateEncodingException e) {
				// silently ignore
			} catch (IOException e) {
				// silently ignore
			} finally {
				try {
					certDataStream.close();
				} catch (IOException e) {
					// ignore
				}
			}
			byte[] contents = certDataStream.toByteArray();
			getPdSignature().setCert(contents);
		}

		@Override
		protected byte[] encodeContent(byte[] signatureContent)
				throws IOException {
			// A null signature yields null rather than an empty octet string.
			if (signatureContent == null) {
				return null;
			}

			return ASN1Tools
					.toByteArray(new ASN1Encodable[] { new DEROctetString(
							signatureContent) });
		}

		@Override
		protected int getContentSize() {
			// The reserved size is the key size plus 3 or 4 bytes of encoding overhead around the
			// octet string; for example, a 2048-bit key gives 256 + 4 = 260, and a 1024-bit key
			// gives 128 + 3 = 131.
			if (getKeySize() < 256) {
				return getKeySize() + 3;
			} else {
				return getKeySize() + 4;
			}
		}

		public int getKeySize() {
			return keySize;
		}

		@Override
		public COSName getSubFilterName() {
			return CN_ADOBE_X509_RSA_SHA1;
		}

		@Override
		public void initialize(PDSignature pdSignature) {
			// super.initialize reserves the contents by getContentSize, which needs the key size.
			keySize = (getSigner().getCertificate().getKeyBitSize() + 7) / 8;
			super.initialize(pdSignature);
			// certChain must be set before addCertificates, which reads it.
			certChain = getSigner().getCertificatePath();
			addCertificates();
		}

		@Override
		protected ISignatureContainer signByteRange(PDSignatureByteRange br)
				throws SecurityApplicationException, IOException {
			IDigest digestValue = DigestTools.digest(getDigester(), br);
			byte[] signatureData = getSigner().sign(digestValue.getEncoded());
			return new EncodedSignature(signatureData, "PKCS1Type1",
					digestValue.getAlgorithmName(), getSigner()
							.getCertificatePath());
		}

	}

	private IDigester digester;

	private ISigner signer;

	public DSEX509RSASHA1(ISigner signer) {
		this(signer, DigestTools.createDigesterSHA1());
	}

	public DSEX509RSASHA1(ISigner signer, IDigester digester) {
		super();
		this.signer = signer;
		this.digester = digester;
	}

	@Override
	protected IStoreSignatureField createStoreSignatureField() {
		return new StoreSignatureField();
	}

	public IDigester getDigester() {
		return digester;
	}

	public ISigner getSigner() {
		return signer;
	}

}
