/*
 * Adds forwarding of the public-key certificate methods to the X509CertificateProxy base, which
 * already forwards the generic certificate, extension and attribute calls. The narrowed getImpl()
 * lets each added method call the public-key interface directly on the wrapped object.
 */
package de.obvara.security.certificate;

import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.List;

/**
 * An X509 certificate proxy wrapping.
 * 
 */
public class X509PublicKeyCertificateProxy extends X509CertificateProxy
		implements IX509PublicKeyCertificate {

	public X509PublicKeyCertificateProxy(IX509PublicKeyCertificate impl) {
		super(impl);
	}

	@Override
	public String getAlias() {
		return getImpl().getAlias();
	}

	@Override
	public int getBasicConstraints() {
		return getImpl().getBasicConstraints();
	}

	@Override
	public CertificateUsage getCertificateUsage() {
		return getImpl().getCertificateUsage();
	}

	@Override
	public List getExtendedKeyUsage() throws CertificateParsingException {
		return getImpl().getExtendedKeyUsage();
	}

	/**
	 * The cast holds because the only constructor takes an IX509PublicKeyCertificate, and the
	 * inherited forwarding methods also go through this override.
	 */
	@Override
	protected IX509PublicKeyCertificate getImpl() {
		return (IX509PublicKeyCertificate) super.getImpl();
	}

	@Override
	public Collection getIssuerAlternativeNames()
			throws CertificateParsingException {
		return getImpl().getIssuerAlternativeNames();
	}

	@Override
	public int getKeyBitSize() {
		return getImpl().getKeyBitSize();
	}

	@Override
	public boolean[] getKeyUsage() {
		return getImpl().getKeyUsage();
	}

	@Override
	public PublicKey getPublicKey() {
		return getImpl().getPublicKey();
	}

	@Override
	public Collection getSubjectAlternativeNames()
			throws CertificateParsingException {
		return getImpl().getSubjectAlternativeNames();
	}

	@Override
	public boolean[] getSubjectUniqueID() {
		return getImpl().getSubjectUniqueID();
	}

	/**
	 * The wrapped certificate performs the conversion to the JDK type, and its
	 * CertificateException passes through unchanged.
	 */
	@Override
	public X509Certificate toJavaCertificate() throws CertificateException {
		return getImpl().toJavaCertificate();
	}

}
