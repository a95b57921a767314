/*
 * Supplies the single dispatch device and declares what it offers. It declares a signer with
 * CommonSignerPolicy and a decryptor with NoPolicy. On init it registers itself with the global
 * registry, then creates and registers its one device. Last, it resolves the keystore device
 * provider and stores it as the default. The dispatch factories read that default at request time
 * for any request whose certificate names no device of its own.
 */
package de.obvara.security.device.keystore.device;

import de.obvara.security.app.CommonSecurityApplicationDescriptor;
import de.obvara.security.app.ISecurityApplicationDescriptor;
import de.obvara.security.app.NoPolicy;
import de.obvara.security.app.decryption.IDecryptor;
import de.obvara.security.app.signature.CommonSignerPolicy;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.device.DeviceProviderRegistry;
import de.obvara.security.device.DeviceTools;
import de.obvara.security.device.common.CommonDeviceProvider;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.yalf.api.ILogger;

import java.util.List;

import javax.annotation.PostConstruct;

public class DispatchKeystoreDeviceProvider
		extends CommonDeviceProvider<DispatchKeystoreDevice, DispatchKeystoreDeviceProvider.DispatchKeystoreDeviceParams> {

	protected class DispatchKeystoreDeviceParams extends DeviceParams {

		protected DispatchKeystoreDeviceParams() {
			super(DispatchKeystoreDeviceProvider.this);
		}
	}

	/**
	 * Set by init or setDefaultDeviceProvider, and read by DispatchKeystoreAppFactory when no
	 * certificate-attached device exists.
	 */
	private KeystoreDeviceProvider defaultDeviceProvider;

	private static final ILogger Log = PACKAGE.Log;

	public DispatchKeystoreDeviceProvider() {
		super();
	}

	@Override
	protected DispatchKeystoreDevice basicCreateDevice(DispatchKeystoreDeviceParams params) {
		// Every call builds a device with the same id "unique". The params object is not read.
		return new DispatchKeystoreDevice(this, "unique");
	}

	@Override
	protected void declareSecurityApplicationDescriptors(
			List<ISecurityApplicationDescriptor> result) {
		// The two descriptors added here are the ones
		// DispatchKeystoreDevice.initSecurityApplication turns into dispatch factories.
		super.declareSecurityApplicationDescriptors(result);
		CommonSecurityApplicationDescriptor desc = new CommonSecurityApplicationDescriptor();
		desc.setProvider(this);
		desc.setPolicy(new CommonSignerPolicy());
		desc.setType(ISigner.class);
		result.add(desc);

		desc = new CommonSecurityApplicationDescriptor();
		desc.setProvider(this);
		desc.setPolicy(new NoPolicy());
		desc.setType(IDecryptor.class);
		result.add(desc);
	}

	public KeystoreDeviceProvider getDefaultDeviceProvider() {
		return defaultDeviceProvider;
	}

	@PostConstruct
	public void init() throws ObjectCreationException {
		// The default provider is resolved last, after this provider and its device are
		// registered. A dispatch request that falls back before this step finishes sees no default
		// provider.
		DeviceProviderRegistry.get().registerDeviceProvider(this);
		registerDevice(createDevice(new DispatchKeystoreDeviceParams()));
		setDefaultDeviceProvider(DeviceTools
				.toDeviceProvider(KeystoreDeviceProvider.class));
	}

	public void setDefaultDeviceProvider(
			KeystoreDeviceProvider defaultDeviceProvider) {
		this.defaultDeviceProvider = defaultDeviceProvider;
	}
}
