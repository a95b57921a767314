/*
 * Supplies the Windows device and declares the security applications it offers. init runs after
 * construction: it registers this provider with the global registry, then creates and registers
 * one device. The device always has the id default. Two descriptors are declared, a signer with
 * the common signer policy and a decryptor with no policy. WindowsDevice turns these into
 * factories.
 */
package de.obvara.security.device.windows.device;

import de.obvara.security.app.CommonSecurityApplicationDescriptor;
import de.obvara.security.app.ISecurityApplicationDescriptor;
import de.obvara.security.app.NoPolicy;
import de.obvara.security.app.decryption.IDecryptor;
import de.obvara.security.app.signature.CommonSignerPolicy;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.device.DeviceProviderRegistry;
import de.obvara.security.device.common.CommonDeviceProvider;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.List;

import javax.annotation.PostConstruct;

public class WindowsDeviceProvider
		extends
		CommonDeviceProvider<WindowsDevice, WindowsDeviceProvider.WindowsDeviceParams> {

	/**
	 * Adds nothing to the base parameters; as an inner class it binds them to this provider.
	 */
	protected class WindowsDeviceParams extends DeviceParams {

		protected WindowsDeviceParams() {
			super(WindowsDeviceProvider.this);
		}

	}

	public WindowsDeviceProvider() {
		super("windows"); //$NON-NLS-1$
	}

	@Override
	protected WindowsDevice basicCreateDevice(WindowsDeviceParams params) {
		// Parameters are ignored; every created device gets the fixed id default.
		return new WindowsDevice(this, "default"); //$NON-NLS-1$
	}

	@Override
	protected void declareSecurityApplicationDescriptors(
			List<ISecurityApplicationDescriptor> descriptors) {
		super.declareSecurityApplicationDescriptors(descriptors);
		CommonSecurityApplicationDescriptor signer = new CommonSecurityApplicationDescriptor();
		signer.setProvider(this);
		signer.setPolicy(new CommonSignerPolicy());
		signer.setType(ISigner.class);
		descriptors.add(signer);

		CommonSecurityApplicationDescriptor decryptor = new CommonSecurityApplicationDescriptor();
		decryptor.setProvider(this);
		decryptor.setPolicy(new NoPolicy());
		decryptor.setType(IDecryptor.class);
		descriptors.add(decryptor);
	}

	@PostConstruct
	public void init() throws ObjectCreationException {
		// The provider is registered with the registry before its device is created and
		// registered.
		DeviceProviderRegistry.get().registerDeviceProvider(this);
		registerDevice(createDevice(new WindowsDeviceParams()));
	}

}
