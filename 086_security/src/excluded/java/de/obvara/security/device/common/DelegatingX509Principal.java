/*
 * Wraps an IX509Principal and forwards every principal operation to it, but reports a device of
 * its own that is fixed at construction. Reads, attributes, notices and listener registration all
 * go straight to the wrapped principal, so a change made through the wrapper is visible on the
 * principal and the other way round. The class holds no mutable state of its own. Subclasses
 * override single methods to keep state locally and reach these forwarding versions through super.
 */
package de.obvara.security.device.common;

import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.IX509PublicKeyCertificateOwner;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.IX509Principal;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.notice.INotice;
import de.obvara.tools.reflect.IWrapper;

import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Map;

/**
 * A {@link IX509Principal} that delegates all functions to another principal.
 * 
 */
public class DelegatingX509Principal implements IX509Principal, IWrapper<IX509Principal> {

	/**
	 * The wrapped principal; getDelegate and getWrapped both return this same reference.
	 */
	private final IX509Principal delegate;

	/**
	 * Device reported by getDevice. It comes from the constructor rather than from the delegate,
	 * so the wrapper can place a principal under a different device than the one it came from.
	 */
	private final IDevice<?> device;

	/**
	 * Takes a raw IDevice and stores it as IDevice<?>. Neither argument is checked, so a null
	 * principal only shows up when a forwarding method is first called.
	 */
	public DelegatingX509Principal(IDevice device, IX509Principal principal) {
		super();
		this.device = device;
		this.delegate = principal;
	}

	@Override
	public void addNotice(INotice notice) {
		delegate.addNotice(notice);
	}

	@Override
	public <T extends Event> void addNotificationListener(EventType<? extends T> type,
			INotificationListener<T> listener) {
		delegate.addNotificationListener(type, listener);
	}

	@Override
	public void clearNotices() {
		delegate.clearNotices();
	}

	@Override
	public Object getAttribute(Object key) {
		return delegate.getAttribute(key);
	}

	@Override
	public Map<String, String> getAttributeLabels() {
		return delegate.getAttributeLabels();
	}

	@Override
	public String getCertificateUsageLabel() {
		return delegate.getCertificateUsageLabel();
	}

	public IX509Principal getDelegate() {
		return delegate;
	}

	/**
	 * Not forwarded: returns the constructor's device, which may differ from the delegate's own
	 * device.
	 */
	@Override
	public IDevice<?> getDevice() {
		return device;
	}

	@Override
	public byte[] getEncodedCertificate() throws CertificateEncodingException {
		return delegate.getEncodedCertificate();
	}

	@Override
	public String getId() {
		return delegate.getId();
	}

	@Override
	public IX509Principal getIssuer() {
		return delegate.getIssuer();
	}

	@Override
	public String getIssuerLabel() {
		return delegate.getIssuerLabel();
	}

	@Override
	public X509Certificate getJavaCertificate() {
		return delegate.getJavaCertificate();
	}

	@Override
	public String getMonetaryLimit() {
		return delegate.getMonetaryLimit();
	}

	@Override
	public List<INotice> getNotices() {
		return delegate.getNotices();
	}

	@Override
	public String getSerialNumber() {
		return delegate.getSerialNumber();
	}

	@Override
	public String getSubjectLabel() {
		return delegate.getSubjectLabel();
	}

	/**
	 * Same reference as getDelegate; this one satisfies IWrapper, so generic unwrapping code can
	 * reach the inner principal.
	 */
	@Override
	public IX509Principal getWrapped() {
		return delegate;
	}

	/**
	 * The cast views the delegate as the certificate owner interface, which IX509Principal is
	 * assignable to, and then forwards the call.
	 */
	@Override
	public IX509PublicKeyCertificate getX509PublicKeyCertificate() {
		return ((IX509PublicKeyCertificateOwner) delegate).getX509PublicKeyCertificate();
	}

	@Override
	public boolean isKeyOwner() {
		return delegate.isKeyOwner();
	}

	@Override
	public boolean isKeyUsage(String usageLabel) {
		return delegate.isKeyUsage(usageLabel);
	}

	@Override
	public boolean isQualified() {
		return delegate.isQualified();
	}

	@Override
	public Object removeAttribute(Object key) {
		return delegate.removeAttribute(key);
	}

	@Override
	public boolean removeNotice(INotice notice) {
		return delegate.removeNotice(notice);
	}

	@Override
	public <T extends Event> void removeNotificationListener(EventType<? extends T> type,
			INotificationListener<T> listener) {
		delegate.removeNotificationListener(type, listener);
	}

	@Override
	public Object setAttribute(Object key, Object value) {
		return delegate.setAttribute(key, value);
	}

	@Override
	public boolean supportsApplication(String applicationId) throws SecurityApplicationException {
		return delegate.supportsApplication(applicationId);
	}

}
