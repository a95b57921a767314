package de.obvara.asn1.x509;

import de.obvara.asn1.cms.IssuerAndSerialNumber;
import de.obvara.asn1.common.AlgorithmIdentifier;
import de.obvara.asn1.common.SubjectKeyIdentifier;
import de.obvara.asn1.model.ASN1Tools;

import java.io.IOException;
import java.util.Arrays;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.x509.X509Extensions;

/**
 * The public information of an entity paired to a public key and signed by
 * another entity.
 * 
 */
public class Certificate extends CommonCertificate {

	static public class Factory
			extends de.obvara.asn1.x509.CommonCertificate.Factory<Certificate> {
	}

	public static final Factory FACTORY = new Factory();

	/**
	 * @return the {@link IssuerAndSerialNumber} for this {@link Certificate}
	 */
	public IssuerAndSerialNumber getIssuerAndSerialNumber() {
		// Builds a fresh value from the issuer and serial read out of the TBS part each time it is
		// called.
		return IssuerAndSerialNumber.create(getIssuerName(), getSerialNumber());
	}

	/**
	 * @return the name of the issuer
	 */
	public Name getIssuerName() {
		TBSCertificate tbs = getTBSCertificate();
		return tbs.getIssuer();
	}

	/**
	 * The certificate serial number
	 * 
	 * @return The serial number as a {@link CertificateSerialNumber}.
	 */
	public CertificateSerialNumber getSerialNumber() {
		TBSCertificate tbs = getTBSCertificate();
		return tbs.getSerialNumber();
	}

	/**
	 * The algorithm used for signing the certificate
	 * 
	 * @return The algorithm as a {@link AlgorithmIdentifier}.
	 */
	public AlgorithmIdentifier getSignatureAlgorithm() {
		// The outer certificate sequence is tbsCertificate at child 0, signatureAlgorithm at 1 and
		// signatureValue at 2; the setters below rely on the same positions.
		return AlgorithmIdentifier.FACTORY.create(getValueHolder().getChild(1));
	}

	/**
	 * The signature actually computed for the certificate
	 * 
	 * @return The signature as a byte array.
	 */
	public byte[] getSignatureValue() {
		return getValueHolder().getChild(2).toDERBitString().getBytes();
	}

	/**
	 * The actual certificate data this {@link Certificate} refers to
	 * 
	 * @return The certificate data as a {@link TBSCertificate}.
	 */
	public TBSCertificate getTBSCertificate() {
		return TBSCertificate.FACTORY.create(getValueHolder().getChild(0));
	}

	@Override
	public boolean isKeyCertificate() {
		// Overrides the base default so callers can tell public key certificates from attribute
		// certificates.
		return true;
	}

	/**
	 * @return <code>true</code> if the {@link CertificateSerialNumber}
	 *         reference this {@link Certificate}.
	 */
	public boolean matches(CertificateSerialNumber serialNumber) {
		TBSCertificate tbs = getTBSCertificate();
		// Equality is delegated to the serial number objects, so a null argument yields false only
		// if their equals handles it.
		return tbs.getSerialNumber().equals(serialNumber);
	}

	public boolean matches(IssuerAndSerialNumber issuerAndSerialNumber) {
		// Both the issuer and the serial number must match; the issuer is compared first.
		return matchesIssuer(issuerAndSerialNumber.getIssuer())
				&& matches(issuerAndSerialNumber.getSerialNumber());
	}

	/**
	 * @return <code>true</code> if the {@link SubjectKeyIdentifier}
	 *         reference this {@link Certificate}.
	 */
	public boolean matches(SubjectKeyIdentifier subjectKeyIdentifier) {
		TBSCertificate tbs = getTBSCertificate();
		String id = X509Extensions.SubjectKeyIdentifier.getId();
		// Only the first extension with the subject key identifier OID is consulted.
		Extension subjectKeyExt = tbs.getExtensions().getExtensionById(id);
		if (subjectKeyExt == null) {
			return false;
		}
		// The extension value holds a DER-encoded OCTET STRING, so it is parsed once more before
		// the key identifier bytes can be compared.
		byte[] octetStringValue = subjectKeyExt.getValue();
		ASN1OctetString keyIdentifier = null;
		try {
			keyIdentifier = (ASN1OctetString) ASN1Tools.create(octetStringValue);
		} catch (IOException e) {
			// An unparsable extension counts as no match rather than an error.
			return false;
		}
		return Arrays.equals(subjectKeyIdentifier.getBytes(),
				keyIdentifier.getOctets());
	}

	/**
	 * @return <code>true</code> if the issuer {@link Name} is the issuer of
	 *         this {@link Certificate}.
	 */
	public boolean matchesIssuer(Name issuer) {
		TBSCertificate tbs = getTBSCertificate();
		return tbs.getIssuer().equals(issuer);
	}

	/**
	 * See {@link #getSignatureAlgorithm()}.
	 * 
	 * @param signatureAlgo
	 */
	public void setSignatureAlgorithm(AlgorithmIdentifier signatureAlgo) {
		getValueHolder().setChild(1, signatureAlgo);
	}

	/**
	 * See {@link #getSignatureValue()}.
	 * 
	 * @param signatureValue
	 */
	public void setSignatureValue(byte[] signatureValue) {
		// Wraps the bytes as a BIT STRING with no unused bits.
		getValueHolder().setChild(2, new DERBitString(signatureValue));
	}

	/**
	 * See {@link #getTBSCertificate()}.
	 * 
	 * @param tbsCert
	 */
	public void setTBSCertificate(TBSCertificate tbsCert) {
		getValueHolder().setChild(0, tbsCert);
	}

}
