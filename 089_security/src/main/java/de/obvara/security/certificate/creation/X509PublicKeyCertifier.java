package de.obvara.security.certificate.creation;

import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.algorithm.common.EncryptionAlgorithm;
import de.obvara.security.algorithm.common.SignatureAlgorithm;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.X509CertificateFactory;
import de.obvara.security.extension.IX509Extension;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;

import java.io.IOException;
import java.math.BigInteger;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.ExtensionsGenerator;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.TBSCertificate;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator;

/**
 * Creates an X.509 v3 public key certificate for a public key. The certificate is signed by the
 * {@link ICertificateSigner}: the signer gets the DER DigestInfo of the TBSCertificate, and the
 * first certificate of its path names the issuer; a signer without path makes the certificate
 * self-signed.
 */
public class X509PublicKeyCertifier {

	private ICertificateSigner signer;

	private PublicKey publicKey;

	/**
	 * The default digest; setDigestAlgorithmName ignores null, so this field is never null.
	 */
	private String digestAlgorithmName = "SHA-256";

	private BigInteger serialNumber;

	private Date validFrom;

	private Date validTo;

	private X500Principal subject;

	private final List<IX509Extension> extensions = new ArrayList<IX509Extension>();

	public X509PublicKeyCertifier() {
		super();
	}

	public void addExtension(IX509Extension extension) {
		extensions.add(extension);
	}

	/**
	 * Create and sign the certificate.
	 * 
	 * @throws Exception
	 *             if the data is incomplete or signing fails
	 */
	public IX509PublicKeyCertificate createCertificate() throws Exception {
		// All three preconditions are checked first; createSignatureAlgorithm below dereferences
		// the signer.
		if (signer == null) {
			throw new IllegalStateException("certificate signer missing");
		}
		if (publicKey == null) {
			throw new IllegalStateException("public key missing");
		}
		if (subject == null) {
			throw new IllegalStateException("subject missing");
		}
		// The same identifier goes into the TBSCertificate and into the outer signatureAlgorithm
		// field; X.509 requires both to match.
		AlgorithmIdentifier sigAlgId = createSignatureAlgorithm();

		V3TBSCertificateGenerator generator = new V3TBSCertificateGenerator();
		BigInteger serial = serialNumber;
		if (serial == null) {
			// 64 random bits give 0 to 2^64-1, abs leaves that unchanged, and +1 shifts it to 1 to
			// 2^64, so the serial is never zero.
			serial = new BigInteger(64, new SecureRandom()).abs().add(BigInteger.ONE);
		}
		generator.setSerialNumber(new ASN1Integer(serial));
		generator.setSignature(sigAlgId);
		// The issuer comes from the signer's path; with no path it is the subject itself.
		generator.setIssuer(X500Name.getInstance(getIssuer().getEncoded()));
		generator.setSubject(X500Name.getInstance(subject.getEncoded()));
		// A missing start means now. A missing end fails before anything is signed.
		Date from = validFrom == null ? new Date() : validFrom;
		Date to = validTo;
		if (to == null) {
			throw new IllegalStateException("end of validity missing");
		}
		generator.setStartDate(new Time(from));
		generator.setEndDate(new Time(to));
		generator.setSubjectPublicKeyInfo(SubjectPublicKeyInfo.getInstance(publicKey.getEncoded()));
		// Without extensions the TBSCertificate carries no extensions field at all.
		if (!extensions.isEmpty()) {
			ExtensionsGenerator extGenerator = new ExtensionsGenerator();
			for (IX509Extension extension : extensions) {
				extGenerator.addExtension(new Extension(new ASN1ObjectIdentifier(extension.getOid()),
						extension.isCritical(), extension.getValue()));
			}
			generator.setExtensions(extGenerator.generate());
		}
		TBSCertificate tbs = generator.generateTBSCertificate();
		// Exactly these DER bytes are hashed and signed, and the same tbs object is embedded
		// below, so both must use DER.
		byte[] tbsBytes = tbs.getEncoded(ASN1Encoding.DER);

		IDigest digest = DigestTools.createDigester(digestAlgorithmName).digest(tbsBytes);
		// The signer receives the encoded digest, not the raw TBS bytes.
		byte[] signature = signer.sign(digest.getEncoded());

		// The order is fixed by X.509: tbsCertificate, signatureAlgorithm, signatureValue.
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(tbs);
		v.add(sigAlgId);
		v.add(new DERBitString(signature));
		byte[] encoded = new DERSequence(v).getEncoded(ASN1Encoding.DER);
		return X509CertificateFactory.get().createPublicKeyCertificate(encoded);
	}

	protected AlgorithmIdentifier createSignatureAlgorithm() throws IOException {
		EncryptionAlgorithm encryption = EncryptionAlgorithm.lookupAlgorithmCanonical(signer
				.getEncryptionAlgorithmName());
		DigestAlgorithm digest = DigestAlgorithm.lookupAlgorithmCanonical(digestAlgorithmName);
		String oid = SignatureAlgorithm.createOID(encryption, digest, null);
		// An unsupported combination of encryption and digest fails before any certificate data is
		// built.
		if (oid == null) {
			throw new IOException("no signature algorithm for " + signer.getEncryptionAlgorithmName() + " with "
					+ digestAlgorithmName);
		}
		// RSA identifiers carry explicit NULL parameters; other algorithms omit the parameters.
		if (EncryptionAlgorithm.ALG_RSA == encryption) {
			return new AlgorithmIdentifier(new ASN1ObjectIdentifier(oid), DERNull.INSTANCE);
		}
		return new AlgorithmIdentifier(new ASN1ObjectIdentifier(oid));
	}

	/**
	 * The subject of the signer's certificate, or the own subject when self-signed.
	 */
	protected X500Principal getIssuer() {
		IX509PublicKeyCertificate[] path = signer.getCertificatePath();
		// A null path, an empty path or a null first entry all mean self-signed.
		if (path == null || path.length == 0 || path[0] == null) {
			return subject;
		}
		return path[0].getSubjectX500Principal();
	}

	public void setDigestAlgorithmName(String digestAlgorithmName) {
		if (digestAlgorithmName != null) {
			this.digestAlgorithmName = digestAlgorithmName;
		}
	}

	public void setPublicKey(PublicKey publicKey) {
		this.publicKey = publicKey;
	}

	public void setSerialNumber(BigInteger serialNumber) {
		this.serialNumber = serialNumber;
	}

	public void setSigner(ICertificateSigner signer) {
		this.signer = signer;
	}

	public void setSubject(X500Principal subject) {
		this.subject = subject;
	}

	public void setValidFrom(Date validFrom) {
		this.validFrom = validFrom;
	}

	public void setValidTo(Date validTo) {
		this.validTo = validTo;
	}

}
