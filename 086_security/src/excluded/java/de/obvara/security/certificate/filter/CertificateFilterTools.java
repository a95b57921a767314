/*
 * Turns a loosely typed value into an IX509CertificateFilter by passing it through a fixed chain
 * of conversions, each feeding the next: a certificate owner yields its certificate, IArgs become
 * a locator, a locator or byte array is parsed into a certificate, and a certificate becomes an
 * X509CertificateSelector. Strings are deserialized straight into a filter, and a value that is
 * already a filter is returned unchanged. getCertificateFilter applies the same chain to one entry
 * of an IArgs.
 */
package de.obvara.security.certificate.filter;

import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.IX509PublicKeyCertificateOwner;
import de.obvara.security.certificate.X509CertificateFactory;
import de.obvara.security.certificate.filter.standard.X509CertificateSelector;
import de.obvara.security.certificate.filter.standard.X509CertificateSelectorSerializer;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.LocatorFactory;
import de.obvara.tools.locator.LocatorTools;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.string.StringTools;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.cert.CertificateException;

public class CertificateFilterTools {

	/**
	 * The checks run in this order so that a converted value can still fall into a later branch.
	 * For example, IArgs become an ILocator, its stream is parsed into a certificate, and that
	 * certificate ends in X509CertificateSelector.createFrom. Parse and I/O failures are wrapped
	 * in ObjectCreationException.
	 */
	static public IX509CertificateFilter createCertificateFilter(Object selector)
			throws ObjectCreationException {
		if (selector instanceof IX509CertificateFilter) {
			return (IX509CertificateFilter) selector;
		}
		if (selector instanceof IX509PublicKeyCertificateOwner) {
			selector = ((IX509PublicKeyCertificateOwner) selector)
					.getX509PublicKeyCertificate();
		}
		if (selector instanceof IArgs) {
			try {
				selector = LocatorTools.createLocator(selector,
						LocatorFactory.get(), null);
			} catch (IOException e) {
				throw new ObjectCreationException(e);
			}
		}
		if (selector instanceof byte[]) {
			try {
				selector = X509CertificateFactory.get().createCertificate(
						new ByteArrayInputStream((byte[]) selector));
			} catch (CertificateException e) {
				throw new ObjectCreationException(e);
			}
		}
		if (selector instanceof ILocator) {
			try {
				selector = X509CertificateFactory.get().createCertificate(
						((ILocator) selector).getInputStream());
			} catch (CertificateException e) {
				throw new ObjectCreationException(e);
			} catch (IOException e) {
				throw new ObjectCreationException(e);
			}
		}
		if (selector instanceof IX509PublicKeyCertificate) {
			return X509CertificateSelector
					.createFrom((IX509PublicKeyCertificate) selector);
		}
		// Null is tested only after the conversions, so an owner whose certificate is null also
		// gets null here rather than an exception.
		if (selector == null) {
			return null;
		}
		if (selector instanceof String) {
			// An empty string means "no filter" and gives null, not a deserialization error.
			if (StringTools.isEmpty((String) selector)) {
				return null;
			}
			try {
				return new X509CertificateSelectorSerializer()
						.deserialize((String) selector);
			} catch (Exception e) {
				throw new ObjectCreationException(e);
			}
		}
		// Any other type, such as an Integer, ends here.
		throw new ObjectCreationException("can't create certificate filter from "
				+ selector);
	}

	/**
	 * A missing key takes whatever args.get returns, so a null value gives a null filter.
	 */
	static public IX509CertificateFilter getCertificateFilter(IArgs args,
			String key) throws ObjectCreationException {
		return createCertificateFilter(args.get(key));
	}
}
