package de.obvara.security.device.keystore.device;

import de.obvara.security.app.common.CommonSecurityApplication;
import de.obvara.security.app.common.CommonSecurityApplicationFactory;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.provider.CertificateProviderTools;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.certificate.provider.standard.IdCertificateProvider;
import de.obvara.security.device.DeviceTools;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.IDeviceSupport;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * This class provides a SecurityApplicationFactory for a keystore based security
 * application.
 * <p>
 * The application is created by the device of the certificate given for the
 * certificate role; without such a device the default keystore device is used.
 * 
 * @param <T>
 *          The type of the created application.
 */
public class DispatchKeystoreAppFactory<T extends CommonSecurityApplication>
		extends CommonSecurityApplicationFactory<DispatchKeystoreDevice, T> {

	private final String certificateRole;

	public DispatchKeystoreAppFactory(String certificateRole) {
		this.certificateRole = certificateRole;
	}

	/**
	 * Selects the device that owns the certificate named by "<role>Identifier"; if there is none,
	 * or its provider is not an IDeviceSupport, the default device of the default keystore
	 * provider is used.
	 */
	protected IDevice createDelegateDevice(IArgs args)
			throws ObjectCreationException {
		IX509PublicKeyCertificate certificate = getCertificate(args,
				getCertificateRole() + "Identifier");
		IDevice device = null;
		if (certificate != null) {
			ICertificateProvider certificateProvider = certificate
					.getCertificateProvider();
			if (certificateProvider instanceof IDeviceSupport) {
				device = ((IDeviceSupport) certificateProvider).getDevice();
			}
		}
		if (device == null) {
			// This assumes getDevice(args) returns a DispatchKeystoreDevice whose provider is
			// a DispatchKeystoreDeviceProvider, otherwise a ClassCastException is thrown.
			device = DeviceTools
					.getDefaultDevice(getDevice(args)
							.getDeviceProvider().getDefaultDeviceProvider());
		}
		return device;
	}

	@Override
	@SuppressWarnings("unchecked")
	public T createInstance(IArgs args) throws ObjectCreationException {
		IDevice device = createDelegateDevice(args);
		// The application is created by the selected delegate device under the type name, not by
		// the dispatch device itself.
		return (T) device.createApplication(getType().getName(), args);
	}

	/**
	 * The certificate provider given in the arguments for the certificate role,
	 * by default the {@link IdCertificateProvider}.
	 * 
	 * @param args
	 *          The instantiation arguments.
	 * 
	 * @return The provider for service certificates.
	 * 
	 * @throws ObjectCreationException
	 *           If the certificate store can't be found.
	 */
	protected ICertificateProvider getCertificateProvider(IArgs args)
			throws ObjectCreationException {
		// The provider is looked up under "<role>Store" in args, with IdCertificateProvider as the
		// fallback.
		ICertificateProvider defaultProvider = IdCertificateProvider.get();
		return CertificateProviderTools
				.getCertificateProvider(args, getCertificateRole()
						+ "Store", defaultProvider);
	}

	public String getCertificateRole() {
		return certificateRole;
	}

	public Class<T> getResultType() {
		return getType();
	}
}
