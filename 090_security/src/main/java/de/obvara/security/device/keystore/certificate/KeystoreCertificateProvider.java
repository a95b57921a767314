/*
 * Answers certificate queries across every device of the KeystoreDeviceProvider by consulting each
 * device's own certificate provider. The list of delegates is rebuilt on each call from the
 * devices listed at that moment. Devices without a certificate provider are skipped. If the device
 * provider cannot be obtained, queries behave as if no certificates exist.
 */
package de.obvara.security.device.keystore.certificate;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.device.DeviceTools;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.IDeviceProvider;
import de.obvara.security.device.keystore.device.KeystoreDevice;
import de.obvara.security.device.keystore.device.KeystoreDeviceProvider;
import de.obvara.tools.collection.ConversionIterator;
import de.obvara.tools.collection.IterableTools;
import de.obvara.tools.collection.NestedIterator;
import de.obvara.tools.collection.NullFilterIterator;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A {@link ICertificateProvider} that aggregates the
 * {@link ICertificateProvider}s of all {@link KeystoreDevice}s.
 */
public class KeystoreCertificateProvider implements ICertificateProvider {

	private static final Logger Log = LoggerFactory
			.getLogger(KeystoreCertificateProvider.class);

	@Override
	public boolean containsCertificate(IX509Certificate certificate) {
		// The loop stops at the first device's provider that holds the certificate.
		for (ICertificateProvider delegate : IterableTools
				.in(getDeviceCertificateProviders())) {
			if (delegate.containsCertificate(certificate)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Devices are converted lazily while iterating, and each listed device is cast to
	 * KeystoreDevice.
	 */
	protected Iterator<ICertificateProvider> getDeviceCertificateProviders() {
		try {
			IDeviceProvider deviceProvider = DeviceTools
					.toDeviceProvider(KeystoreDeviceProvider.class);
			// see KeystoreDevice.getCertificateProvider()
			Iterator<ICertificateProvider> iter = new ConversionIterator<IDevice, ICertificateProvider>(
					deviceProvider.listDevices(null)) {
				@Override
				protected ICertificateProvider createTargetObject(
						IDevice sourceObject) {
					return ((KeystoreDevice) sourceObject)
							.getCertificateProvider();
				}
			};
			// This drops the null entries for devices that have no certificate provider.
			iter = new NullFilterIterator(iter);
			return iter;
		} catch (ObjectCreationException e) {
			Log.warn(e.getMessage(), e);
			// An empty iterator makes containsCertificate return false and lookupCertificates
			// yield nothing.
			return Collections.emptyIterator();
		}
	}

	@Override
	public Iterator<IX509Certificate> lookupCertificates(
			IX509CertificateFilter filter) {
		Collection<Iterator<IX509Certificate>> result = new ArrayList<Iterator<IX509Certificate>>();
		for (ICertificateProvider delegate : IterableTools
				.in(getDeviceCertificateProviders())) {

			// Each delegate is queried here, while the iterators it returns are consumed later.
			Iterator<IX509Certificate> delegateResult = delegate
					.lookupCertificates(filter);
			result.add(delegateResult);
		}
		// The per-device results are concatenated in device order.
		return new NestedIterator(result.iterator());
	}

}
