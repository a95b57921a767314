/*
 * Wraps another IX509Certificate and forwards every interface method, as well as equals and
 * hashCode, to it through getImpl(). Subclasses override getImpl() with a narrower return type, so
 * all inherited forwarding methods reach the same wrapped object while the added methods can use
 * the subtype directly. Attribute reads and writes act on the wrapped certificate, so a value set
 * through the proxy can be seen through the wrapped instance and through any other proxy around
 * it.
 */
package de.obvara.security.certificate;

import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.extension.IX509Extension;

import java.math.BigInteger;
import java.security.cert.CertificateEncodingException;
import java.util.Date;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

/**
 * An X509 certificate proxy wrapping.
 * 
 */
public class X509CertificateProxy implements IX509Certificate {

	/**
	 * The wrapped certificate is fixed at construction and not checked for null, so a null impl
	 * fails on the first forwarded call.
	 */
	private final IX509Certificate impl;

	public X509CertificateProxy(IX509Certificate impl) {
		this.impl = impl;
	}

	/**
	 * With delegated equality, proxy.equals(impl) follows impl's own equals, but
	 * impl.equals(proxy) depends on how impl compares. hashCode is delegated as well, which keeps
	 * the two consistent.
	 */
	@Override
	public boolean equals(Object obj) {
		return getImpl().equals(obj);
	}

	@Override
	public Object getAttribute(Object key) {
		return getImpl().getAttribute(key);
	}

	@Override
	public byte[] getCertificateInfo() throws CertificateEncodingException {
		return getImpl().getCertificateInfo();
	}

	@Override
	public ICertificateProvider getCertificateProvider() {
		return getImpl().getCertificateProvider();
	}

	@Override
	public Set<String> getCriticalExtensionOIDs() {
		return getImpl().getCriticalExtensionOIDs();
	}

	@Override
	public byte[] getEncoded() throws CertificateEncodingException {
		return getImpl().getEncoded();
	}

	@Override
	public byte[] getExtensionValue(String oid) {
		return getImpl().getExtensionValue(oid);
	}

	/**
	 * Every forwarding method calls this method instead of reading impl, so overriding it changes
	 * the target for all of them.
	 */
	protected IX509Certificate getImpl() {
		return impl;
	}

	@Override
	public boolean[] getIssuerUniqueID() {
		return getImpl().getIssuerUniqueID();
	}

	@Override
	public X500Principal getIssuerX500Principal() {
		return getImpl().getIssuerX500Principal();
	}

	@Override
	public Set<String> getNonCriticalExtensionOIDs() {
		return getImpl().getNonCriticalExtensionOIDs();
	}

	@Override
	public Date getNotAfter() {
		return getImpl().getNotAfter();
	}

	@Override
	public Date getNotBefore() {
		return getImpl().getNotBefore();
	}

	@Override
	public BigInteger getSerialNumber() {
		return getImpl().getSerialNumber();
	}

	@Override
	public String getSigAlgName() {
		return getImpl().getSigAlgName();
	}

	@Override
	public String getSigAlgOID() {
		return getImpl().getSigAlgOID();
	}

	@Override
	public byte[] getSigAlgParams() {
		return getImpl().getSigAlgParams();
	}

	@Override
	public byte[] getSignature() {
		return getImpl().getSignature();
	}

	@Override
	public X500Principal getSubjectX500Principal() {
		return getImpl().getSubjectX500Principal();
	}

	@Override
	public String getType() {
		return getImpl().getType();
	}

	@Override
	public int getVersion() {
		return getImpl().getVersion();
	}

	@Override
	public IX509Attribute getX509Attribute(String oid) {
		return getImpl().getX509Attribute(oid);
	}

	@Override
	public IX509Attribute[] getX509Attributes() {
		return getImpl().getX509Attributes();
	}

	@Override
	public IX509Extension getX509Extension(String oid) {
		return getImpl().getX509Extension(oid);
	}

	@Override
	public IX509Extension[] getX509Extensions() {
		return getImpl().getX509Extensions();
	}

	@Override
	public int hashCode() {
		return getImpl().hashCode();
	}

	@Override
	public boolean hasUnsupportedCriticalExtension() {
		return getImpl().hasUnsupportedCriticalExtension();
	}

	@Override
	public Object removeAttribute(Object key) {
		return getImpl().removeAttribute(key);
	}

	@Override
	public Object setAttribute(Object key, Object value) {
		return getImpl().setAttribute(key, value);
	}

}
