package de.obvara.security.certificate.provider;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.IX509PublicKeyCertificateOwner;
import de.obvara.security.certificate.common.CollectionCertificateProvider;
import de.obvara.security.certificate.filter.CertificateFilterTools;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.provider.keystore.IKeyStore;
import de.obvara.security.certificate.provider.keystore.KeyStoreCertificateProvider;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.reflect.ObjectCreationException;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Turns the loosely typed values of argument maps into {@link ICertificateProvider}s and
 * certificates, looking certificates up by filter where the value is no certificate itself.
 */
public class CertificateProviderTools {

	/**
	 * Create a certificate from the value. With a provider the value is made a
	 * {@link IX509CertificateFilter} and the stored certificate is looked up (so that it comes with
	 * its provider, for example for the private key); a value that is a certificate itself (also
	 * an owner, JCA certificate, encoding or locator) is used as it is if the provider does not
	 * hold it, or if there is no provider.
	 * 
	 * @return The certificate or null if the value is null or the lookup finds none.
	 * @throws ObjectCreationException
	 *             if the value can not be turned into a certificate or filter, or a filter is
	 *             given without a provider
	 */
	public static IX509Certificate createCertificate(Object value, ICertificateProvider provider)
			throws ObjectCreationException {
		if (value == null) {
			return null;
		}
		IX509Certificate certificate = null;
		// Certificate forms are converted first. Without a provider, or if the result is no
		// IX509PublicKeyCertificate, it is returned without a lookup.
		if (isCertificateValue(value)) {
			try {
				certificate = CertificateTools.createCertificate(value);
			} catch (CertificateException e) {
				throw new ObjectCreationException(e);
			}
			if (provider == null || !(certificate instanceof IX509PublicKeyCertificate)) {
				return certificate;
			}
			// The certificate itself becomes the filter, so the provider's stored copy is found.
			value = certificate;
		}
		IX509CertificateFilter filter = CertificateFilterTools.createCertificateFilter(value);
		// A value that yields no filter gives the converted certificate, or null if the value was
		// no certificate form.
		if (filter == null) {
			return certificate;
		}
		if (provider == null) {
			throw new ObjectCreationException("no certificate provider to look up " + value);
		}
		IX509Certificate stored = lookupCertificate(provider, filter);
		// This falls back to the given certificate when the provider does not hold it.
		return stored == null ? certificate : stored;
	}

	/**
	 * @return true if the value is a certificate in one of its forms rather than a filter.
	 */
	protected static boolean isCertificateValue(Object value) {
		// byte[] and ILocator count as certificates, so they are never read as filters.
		return value instanceof IX509Certificate || value instanceof IX509PublicKeyCertificateOwner
				|| value instanceof X509Certificate || value instanceof byte[] || value instanceof ILocator;
	}

	/**
	 * Create a {@link ICertificateProvider} from the value: a provider, the provider of a
	 * {@link ICertificateProviderSupport} or key store, a JCA key store, or a collection or array of
	 * certificates.
	 * 
	 * @return The provider or null if the value is null.
	 * @throws ObjectCreationException
	 *             if the value can not be turned into a provider
	 */
	public static ICertificateProvider createCertificateProvider(Object value)
			throws ObjectCreationException {
		if (value == null) {
			return null;
		}
		if (value instanceof ICertificateProvider) {
			return (ICertificateProvider) value;
		}
		if (value instanceof ICertificateProviderSupport) {
			return ((ICertificateProviderSupport) value).getCertificateProvider();
		}
		if (value instanceof IKeyStore) {
			return ((IKeyStore) value).getCertificateProvider();
		}
		if (value instanceof KeyStore) {
			return new KeyStoreCertificateProvider((KeyStore) value);
		}
		if (value instanceof Object[]) {
			// A byte[] is no Object[], so it never reaches this point as a list and ends in the
			// exception below.
			value = Arrays.asList((Object[]) value);
		}
		if (value instanceof Collection) {
			List<IX509Certificate> certificates = new ArrayList<IX509Certificate>();
			for (Object element : (Collection<?>) value) {
				// With no provider here, an element that is a filter throws
				// ObjectCreationException. Elements that give null are skipped.
				IX509Certificate certificate = createCertificate(element, null);
				if (certificate != null) {
					certificates.add(certificate);
				}
			}
			return new CollectionCertificateProvider(certificates);
		}
		throw new ObjectCreationException("can't create certificate provider from " + value);
	}

	/**
	 * The certificate defined by the argument <code>name</code>, looked up in the provider if the
	 * argument is a filter.
	 */
	public static IX509Certificate getCertificate(IArgs args, String name, ICertificateProvider provider)
			throws ObjectCreationException {
		return createCertificate(args.get(name), provider);
	}

	/**
	 * The certificate defined by the argument <code>identifierName</code>, looked up in the
	 * provider defined by the argument <code>storeName</code> or else in the default provider.
	 */
	public static IX509Certificate getCertificate(IArgs args, String identifierName, String storeName,
			ICertificateProvider defaultProvider) throws ObjectCreationException {
		ICertificateProvider provider = defaultProvider;
		// A null storeName, or an unset store argument, means the default provider.
		if (storeName != null) {
			provider = getCertificateProvider(args, storeName, defaultProvider);
		}
		return getCertificate(args, identifierName, provider);
	}

	/**
	 * The provider defined by the argument <code>name</code> or the default provider if the
	 * argument is not defined.
	 */
	public static ICertificateProvider getCertificateProvider(IArgs args, String name,
			ICertificateProvider defaultProvider) throws ObjectCreationException {
		ICertificateProvider provider = createCertificateProvider(args.get(name));
		if (provider == null) {
			return defaultProvider;
		}
		return provider;
	}

	/**
	 * The certificates defined by the argument <code>name</code>, a single value or a collection or
	 * array of values. A value that is an {@link IArgs} is resolved by its own
	 * <code>identifierName</code> and <code>storeName</code> arguments, if these names are given;
	 * any other value like {@link #createCertificate(Object, ICertificateProvider)}. A filter may
	 * select more than one certificate.
	 * 
	 * @return The certificates, maybe empty
	 */
	public static List<IX509Certificate> getCertificates(IArgs args, String name, ICertificateProvider provider,
			String identifierName, String storeName) throws ObjectCreationException {
		List<IX509Certificate> result = new ArrayList<IX509Certificate>();
		Object value = args.get(name);
		if (value == null) {
			return result;
		}
		Collection<?> values;
		if (value instanceof Collection) {
			values = (Collection<?>) value;
		} else if (value instanceof Object[] && !(value instanceof byte[])) {
			values = Arrays.asList((Object[]) value);
		} else {
			values = Collections.singletonList(value);
		}
		for (Object element : values) {
			// An IArgs element is resolved by its own arguments only when identifierName is given;
			// otherwise it is treated like any other value.
			if (element instanceof IArgs && identifierName != null) {
				IX509Certificate certificate = getCertificate((IArgs) element, identifierName, storeName, provider);
				if (certificate != null) {
					result.add(certificate);
				}
				continue;
			}
			if (isCertificateValue(element)) {
				result.add(createCertificate(element, provider));
				continue;
			}
			IX509CertificateFilter filter = CertificateFilterTools.createCertificateFilter(element);
			if (filter == null) {
				// A value that gives no filter is skipped without error.
				continue;
			}
			if (provider == null) {
				throw new ObjectCreationException("no certificate provider to look up " + element);
			}
			// Every match is added, so one filter can add several certificates.
			Iterator<IX509Certificate> i = provider.lookupCertificates(filter);
			while (i.hasNext()) {
				result.add(i.next());
			}
		}
		return result;
	}

	/**
	 * @return The first certificate of the provider that the selector (made a
	 *         {@link IX509CertificateFilter}) accepts, or null.
	 */
	public static IX509Certificate lookupCertificate(ICertificateProvider provider, Object selector)
			throws ObjectCreationException {
		// Only the first match in the provider's order is returned. The provider must not be null.
		IX509CertificateFilter filter = CertificateFilterTools.createCertificateFilter(selector);
		Iterator<IX509Certificate> i = provider.lookupCertificates(filter);
		if (i.hasNext()) {
			return i.next();
		}
		return null;
	}

	/**
	 * The certificates of the provider that match the identifier, which is turned into a
	 * {@link IX509CertificateFilter}.
	 */
	public static Iterator<IX509Certificate> lookupCertificates(ICertificateProvider provider, Object identifier)
			throws ObjectCreationException {
		IX509CertificateFilter filter = CertificateFilterTools.createCertificateFilter(identifier);
		return provider.lookupCertificates(filter);
	}

	private CertificateProviderTools() {
		super();
	}

}
