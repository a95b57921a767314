/*
 * Builds a security application by choosing which device should create it. createDelegateDevice
 * looks up a certificate from the call arguments under the role name plus "Identifier". If that
 * certificate's provider can supply a device, that device is used. Otherwise it falls back to the
 * default device of the keystore provider that the owning dispatch device's provider holds.
 * createInstance then asks the chosen device for an application of the descriptor's type, passing
 * the same arguments on.
 */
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
import de.obvara.tools.yalf.api.ILogger;

public class DispatchKeystoreAppFactory<T extends CommonSecurityApplication>
		extends CommonSecurityApplicationFactory<DispatchKeystoreDevice, T> {

	private static final ILogger Log = PACKAGE.Log;

	private final String certificateRole;

	public DispatchKeystoreAppFactory(String certificateRole) {
		super();
		this.certificateRole = certificateRole;
	}

	protected IDevice createDelegateDevice(IArgs args)
			throws ObjectCreationException {
		// The role prefixes the key, so role "signer" looks up "signerIdentifier".
		IX509PublicKeyCertificate certificate = getCertificate(args,
				getCertificateRole() + "Identifier");
		IDevice delegate = null;
		if (certificate != null) {
			ICertificateProvider certificateProvider = certificate
					.getCertificateProvider();
			// evaluate certificate attachment if possible
			if (certificateProvider instanceof IDeviceSupport) {
				delegate = ((IDeviceSupport) certificateProvider).getDevice();
			}
		}
		// Also reached when no certificate is found or its provider offers no device. The casts
		// require the owning device to be a DispatchKeystoreDevice built by a
		// DispatchKeystoreDeviceProvider.
		if (delegate == null) {
			delegate = DeviceTools
					.getDefaultDevice(((DispatchKeystoreDeviceProvider) ((DispatchKeystoreDevice) getDevice())
							.getDeviceProvider()).getDefaultDeviceProvider());
		}
		return delegate;
	}

	@SuppressWarnings("unchecked")
	@Override
	public T createInstance(IArgs args) throws ObjectCreationException {
		// The unchecked cast relies on the delegate returning an object of the descriptor's type
		// for that type name.
		return (T) createDelegateDevice(args).createApplication(getDescriptor()
				.getType().getName(), args);
	}

	protected ICertificateProvider getCertificateProvider(IArgs args)
			throws ObjectCreationException {
		// IdCertificateProvider is passed as the default for the key role plus "Store", for
		// example "decryptorStore".
		ICertificateProvider defaultProvider = IdCertificateProvider.get();
		ICertificateProvider certificateProvider = CertificateProviderTools
				.getCertificateProvider(args, getCertificateRole() + "Store",
						defaultProvider);
		return certificateProvider;
	}

	public String getCertificateRole() {
		return certificateRole;
	}

	public Class<T> getResultType() {
		return (Class<T>) getDescriptor().getType();
	}
}
