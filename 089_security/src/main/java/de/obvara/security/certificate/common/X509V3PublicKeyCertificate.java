/*
 * Adapts a JDK X509Certificate to the CommonX509PublicKeyCertificate type by forwarding each
 * accessor to the wrapped certificate. The issuer and subject principals and the serial number are
 * also cached behind soft references. Repeated calls return the same object until the garbage
 * collector clears it under memory pressure, and the next call then fetches it again from the
 * wrapped certificate. hashCode delegates to the wrapped certificate, and toJavaCertificate
 * returns the wrapped instance itself rather than building a new one.
 */
package de.obvara.security.certificate.common;

import java.lang.ref.SoftReference;
import java.math.BigInteger;
import java.security.PublicKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

public class X509V3PublicKeyCertificate extends CommonX509PublicKeyCertificate {

	/**
	 * Wrapped JDK certificate that every accessor reads from; toJavaCertificate returns this very
	 * instance.
	 */
	private X509Certificate cert;

	/**
	 * Lazily filled caches that stay null until the matching getter first runs; the garbage
	 * collector may clear their referents at any later time.
	 */
	private SoftReference<X500Principal> subjectX500Principal;
	private SoftReference<X500Principal> issuerX500Principal;
	private SoftReference<BigInteger> serialNumber;

	public X509V3PublicKeyCertificate(X509Certificate cert) {
		super();
		this.cert = cert;
	}

	@Override
	public int getBasicConstraints() {
		// Following the JDK contract, a CA certificate yields its path length constraint and a
		// non-CA certificate yields -1.
		return cert.getBasicConstraints();
	}

	@Override
	public byte[] getCertificateInfo() throws CertificateEncodingException {
		// Returns the DER-encoded to-be-signed part, the bytes that the certificate's signature
		// covers.
		return cert.getTBSCertificate();
	}

	@Override
	public Set getCriticalExtensionOIDs() {
		return cert.getCriticalExtensionOIDs();
	}

	@Override
	public byte[] getEncoded() throws CertificateEncodingException {
		return cert.getEncoded();
	}

	@Override
	public List getExtendedKeyUsage() throws CertificateParsingException {
		return cert.getExtendedKeyUsage();
	}

	@Override
	public byte[] getExtensionValue(String oid) {
		return cert.getExtensionValue(oid);
	}

	@Override
	public Collection getIssuerAlternativeNames()
			throws CertificateParsingException {
		return cert.getIssuerAlternativeNames();
	}

	@Override
	public boolean[] getIssuerUniqueID() {
		return cert.getIssuerUniqueID();
	}

	@Override
	public X500Principal getIssuerX500Principal() {
		X500Principal value = null;
		if (issuerX500Principal != null) {
			value = issuerX500Principal.get();
		}
		// Null here means the value was either never cached or already cleared; both cases refetch
		// it from the wrapped certificate and replace the reference with a new one.
		if (value == null) {
			value = cert.getIssuerX500Principal();
			issuerX500Principal = new SoftReference<X500Principal>(value);
		}
		return value;
	}

	@Override
	public boolean[] getKeyUsage() {
		return cert.getKeyUsage();
	}

	@Override
	public Set getNonCriticalExtensionOIDs() {
		return cert.getNonCriticalExtensionOIDs();
	}

	@Override
	public Date getNotAfter() {
		return cert.getNotAfter();
	}

	@Override
	public Date getNotBefore() {
		return cert.getNotBefore();
	}

	@Override
	public PublicKey getPublicKey() {
		return cert.getPublicKey();
	}

	@Override
	public BigInteger getSerialNumber() {
		BigInteger value = null;
		if (serialNumber != null) {
			value = serialNumber.get();
		}
		if (value == null) {
			value = cert.getSerialNumber();
			serialNumber = new SoftReference<BigInteger>(value);
		}
		return value;
	}

	@Override
	public String getSigAlgOID() {
		return cert.getSigAlgOID();
	}

	@Override
	public byte[] getSigAlgParams() {
		return cert.getSigAlgParams();
	}

	@Override
	public byte[] getSignature() {
		return cert.getSignature();
	}

	@Override
	public Collection getSubjectAlternativeNames()
			throws CertificateParsingException {
		return cert.getSubjectAlternativeNames();
	}

	@Override
	public boolean[] getSubjectUniqueID() {
		return cert.getSubjectUniqueID();
	}

	@Override
	public X500Principal getSubjectX500Principal() {
		X500Principal value = null;
		if (subjectX500Principal != null) {
			value = subjectX500Principal.get();
		}
		if (value == null) {
			value = cert.getSubjectX500Principal();
			subjectX500Principal = new SoftReference<X500Principal>(
					value);
		}
		return value;
	}

	@Override
	public int getVersion() {
		return cert.getVersion();
	}

	@Override
	public int hashCode() {
		return cert.hashCode();
	}

	@Override
	public boolean hasUnsupportedCriticalExtension() {
		return cert.hasUnsupportedCriticalExtension();
	}

	@Override
	public X509Certificate toJavaCertificate() throws CertificateException {
		return cert;
	}

}
