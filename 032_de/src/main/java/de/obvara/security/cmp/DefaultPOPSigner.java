/*
 * Builds a signature-based proof of possession for a certificate request. createProofOfPossession
 * DER-encodes the request, and sign digests those bytes and has the ISigner sign the digest. The
 * result is wrapped with an algorithm identifier. The identifier and the digest both come from
 * getDigester, so replacing the digester through setDigester changes both together. The signer
 * must be set before either is used.
 */
package de.obvara.security.cmp;

import de.obvara.security.algorithm.common.SignatureAlgorithm;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.signature.common.ToBeSignedData;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.digest.IDigester;

import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.security.NoSuchAlgorithmException;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.crmf.CertRequest;
import org.bouncycastle.asn1.crmf.POPOSigningKey;
import org.bouncycastle.asn1.crmf.ProofOfPossession;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

public class DefaultPOPSigner implements IPOPSigner {

	private ISigner signer;

	private IDigester digester;

	public DefaultPOPSigner(ISigner signer) {
		super();
		this.signer = signer;
	}

	@Override
	public ProofOfPossession createProofOfPossession(CertRequest certRequest)
			throws CMPException {
		byte[] input;
		try {
			input = certRequest.getEncoded();
		} catch (IOException e) {
			throw new CMPException(e);
		}

		DERBitString signatureValue = new DERBitString(sign(input));
		// The null first argument leaves out the signing-key input, so only the algorithm
		// identifier and the signature value are carried.
		POPOSigningKey signKey = new POPOSigningKey(null, getAlgorithmOid(),
				signatureValue);

		return new ProofOfPossession(signKey);
	}

	public AlgorithmIdentifier getAlgorithmOid() {
		String algorithmOid = SignatureAlgorithm.createOID(getSigner()
				.getEncryptionAlgorithmName(), getDigester()
				.getAlgorithmName(), null);
		return new AlgorithmIdentifier(new ASN1ObjectIdentifier(algorithmOid));
	}

	public IDigester getDigester() {
		// Lazily falls back to SHA1 when no digester was set; a missing SHA1 implementation
		// becomes an unchecked error.
		if (digester == null) {
			try {
				digester = DigestTools.createDigester("SHA1");
			} catch (NoSuchAlgorithmException e) {
				// we need sha-1... no reason to go on
				throw new IllegalStateException(e);
			}
		}
		return digester;
	}

	public ISigner getSigner() {
		return signer;
	}

	public void setDigester(IDigester digester) {
		this.digester = digester;
	}

	public void setSigner(ISigner signer) {
		this.signer = signer;
	}

	public byte[] sign(byte[] input) throws CMPException {
		IDigest digest = getDigester().digest(input);
		try {
			// Blocks on the signer's future until the signature is ready; interruption, execution
			// failure and I/O errors all surface as CMPException.
			return getSigner().sign(ToBeSignedData.create(digest.getEncoded())).get().getEncodedSignature();
		} catch (InterruptedException | ExecutionException e) {
			throw new CMPException(e);
		} catch (IOException e) {
			throw new CMPException(e);
		}
	}

}
