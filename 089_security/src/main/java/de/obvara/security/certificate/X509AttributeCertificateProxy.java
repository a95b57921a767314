/*
 * Adds forwarding of the attribute-certificate methods to the wrapped instance, on top of the
 * generic certificate forwarding inherited from X509CertificateProxy.
 */
package de.obvara.security.certificate;

public class X509AttributeCertificateProxy extends X509CertificateProxy
		implements IX509AttributeCertificate {

	public X509AttributeCertificateProxy(IX509AttributeCertificate impl) {
		super(impl);
	}

	/**
	 * The cast holds because the constructor accepts only an IX509AttributeCertificate.
	 */
	@Override
	protected IX509AttributeCertificate getImpl() {
		return (IX509AttributeCertificate) super.getImpl();
	}

	@Override
	public IX509CertificateReference getIssuer() {
		return getImpl().getIssuer();
	}

	@Override
	public IX509CertificateReference getSubject() {
		return getImpl().getSubject();
	}

	@Override
	public boolean match(IX509PublicKeyCertificate certificate) {
		return getImpl().match(certificate);
	}

}
