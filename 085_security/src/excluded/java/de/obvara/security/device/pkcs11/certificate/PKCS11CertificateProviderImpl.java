/*
 * Lists the X.509 certificates stored on a PKCS#11 device's token and serves them to certificate
 * lookups. listContents reads the token in a short read-only session and records for each
 * certificate whether a key is available. getContents caches that list and reloads it once the
 * update interval has passed or refresh was called. lookupCertificates rejects requests for
 * trusted or key-accessible certificates and filters by the selector's private key setting. It
 * then tags each returned certificate with the slot and this provider.
 */
package de.obvara.security.device.pkcs11.certificate;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.common.CommonCertificateProvider;
import de.obvara.security.certificate.common.CommonX509PublicKeyCertificate;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.filter.IX509CertificateSelector;
import de.obvara.security.device.IDeviceSupport;
import de.obvara.security.device.pkcs11.device.PKCS11Device;
import de.obvara.security.pkcs11.PKCS11Exception;
import de.obvara.security.pkcs11.PKCS11Session;
import de.obvara.security.pkcs11.PKCS11Slot;
import de.obvara.security.pkcs11.PKCS11Token;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.collection.ConversionIterator;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.time.Duration;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAmount;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A certificate provider managing the certificates on a pkcs#11 token.
 * 
 */
public class PKCS11CertificateProviderImpl extends CommonCertificateProvider
		implements IDeviceSupport {
	private final static ILogger Log = PACKAGE.Log;

	public static final Attribute ATTR_SLOT = new Attribute("slot");

	final private PKCS11Device device;

	/**
	 * Cached token content; replaced as a whole on each reload, including by an empty list after a
	 * failed read.
	 */
	private List<SlotContent> contents;

	/**
	 * Time of the last load; null forces a reload on the next getContents call.
	 */
	private Instant lastUpdate;

	private TemporalAmount updateInterval = Duration.of(15, ChronoUnit.SECONDS);

	public PKCS11CertificateProviderImpl(PKCS11Device device) {
		this.device = device;
	}

	protected List<IX509Certificate> getCertificates(
			IX509CertificateSelector selector) {
		List result = new ArrayList();
		List<SlotContent> contents = getContents();
		// Without a selector, which happens when the filter is not an IX509CertificateSelector,
		// every certificate is returned.
		if (contents != null) {
			for (SlotContent content : contents) {
				if (selector == null || isSelected(content, selector)) {
					result.add(content.getCertificate());
				}
			}
		}
		return result;
	}

	protected synchronized List<SlotContent> getContents() {
		// Reloading happens under the lock, so a concurrent caller waits and then sees the fresh
		// timestamp instead of reading the token again.
		if (contents == null || isUpdateRequired()) {
			contents = listContents();
			lastUpdate = Instant.now();
		}
		return contents;
	}

	@Override
	public PKCS11Device getDevice() {
		return device;
	}

	public PKCS11Slot getSlot() {
		return getDevice().getSlot();
	}

	public TemporalAmount getUpdateInterval() {
		return updateInterval;
	}

	protected boolean isSelected(SlotContent content,
			IX509CertificateSelector selector) {
		// Tri-state: null accepts every entry, true keeps only entries with a key, false only
		// those without one.
		if (selector.hasPrivateKey() == null) {
			return true;
		}
		if (selector.hasPrivateKey()) {
			return content.isKeyAvailable();
		}
		return !content.isKeyAvailable();
	}

	protected boolean isUpdateRequired() {
		if (lastUpdate == null) {
			return true;
		}
		// Example: loaded at t=0 with 15 seconds, calls up to t=15 reuse the list and the first
		// call after t=15 reloads it.
		Instant next = lastUpdate.plus(getUpdateInterval());
		return Instant.now().isAfter(next);
	}

	protected List<SlotContent> listContents() {
		List result = null;
		PKCS11Session session = null;
		List chain = null;
		try {
			PKCS11Token token = getSlot().getToken();
			if (token != null) {
				session = token.openROSession();
				chain = session.listX509Certificates();
			}
			if (chain != null) {
				result = new ArrayList();
				for (Iterator i = chain.iterator(); i.hasNext();) {
					IX509Certificate certificate = (IX509Certificate) i.next();
					// Outside a user session keys are not checked, so every certificate counts as
					// having one.
					boolean keyAvailable = true;
					if (session.isUserSession()) {
						keyAvailable = session
								.hasKeys((IX509PublicKeyCertificate) certificate);
					}
					result.add(new SlotContent(certificate, keyAvailable));
				}
			}
		} catch (PKCS11Exception e) {
			Log.log(Level.WARN, "Could not query certificates: "
					+ e.getMessage(), e);
			// A failed query yields an empty list, which getContents caches until the interval
			// elapses again.
			return Collections.emptyList();
		} finally {
			if (session != null) {
				try {
					session.close();
				} catch (PKCS11Exception e) {
					Log.log(Level.WARN, "Could not close session: "
							+ e.getMessage(), e);
				}
			}
		}
		// A missing token leaves result null; callers get an empty list instead.
		if (result == null) {
			result = Collections.emptyList();
		}
		return result;
	}

	@Override
	public Iterator<IX509Certificate> lookupCertificates(
			IX509CertificateFilter filter) {
		IX509CertificateSelector selector = null;
		if (filter instanceof IX509CertificateSelector) {
			selector = (IX509CertificateSelector) filter;
			// Certificates here are never offered as having an accessible private key, so asking
			// for one matches nothing.
			if (selector.isPrivateKeyAccessible() != null) {
				if (selector.isPrivateKeyAccessible()) {
					// no private key access on chipcards
					return Collections.emptyIterator();
				}
			}
			// Token certificates are not treated as trusted, so a request for trusted ones returns
			// nothing.
			if (selector.isTrusted() != null) {
				if (selector.isTrusted()) {
					// never trusted
					return Collections.emptyIterator();
				}
			}
		}

		// The selector only pre-filters by key availability; the full filter is then applied by
		// CertificateTools.
		Iterator iterator = CertificateTools
				.selectCertificates(filter, getCertificates(selector));
		return new ConversionIterator<IX509Certificate, IX509Certificate>(
				iterator) {

			@Override
			protected IX509Certificate createTargetObject(
					IX509Certificate sourceObject) {
				// Tagging happens lazily while the caller iterates, and it changes the yielded
				// certificate object itself rather than a copy.
				sourceObject.setAttribute(ATTR_SLOT, getSlot());
				if (sourceObject instanceof CommonX509PublicKeyCertificate) {
					((CommonX509PublicKeyCertificate) sourceObject)
							.setCertificateProvider(PKCS11CertificateProviderImpl.this);
				}
				return sourceObject;
			}

		};
	}

	/**
	 * Force the update of the internal list of device certificates.
	 */
	public void refresh() {
		// Clearing the timestamp makes the next getContents call reload, without touching the
		// cached list now.
		lastUpdate = null;
	}

	public void setUpdateInterval(TemporalAmount updateInterval) {
		// Takes effect at the next isUpdateRequired check.
		this.updateInterval = updateInterval;
	}

}
