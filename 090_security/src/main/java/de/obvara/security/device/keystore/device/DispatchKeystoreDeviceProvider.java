/*
 * Provides one dispatching device whose signer and decryptor applications are created on a
 * keystore device chosen per request. init registers this provider, registers the single device
 * built from empty arguments and records the KeystoreDeviceProvider as the fallback. Each
 * application descriptor is a DispatchKeystoreAppFactory keyed by a role name. That factory picks
 * the device of the certificate given for the role, or else the fallback's default device.
 */
package de.obvara.security.device.keystore.device;

import de.obvara.security.app.IApplicationDescriptor;
import de.obvara.security.app.NoPolicy;
import de.obvara.security.app.common.CommonSecurityApplicationFactory;
import de.obvara.security.app.decryption.IDecryptor;
import de.obvara.security.app.signature.CommonSignerPolicy;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.device.DeviceProviderRegistry;
import de.obvara.security.device.DeviceTools;
import de.obvara.security.device.common.CommonDeviceProvider;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import jakarta.annotation.PostConstruct;

import java.util.List;

/**
 * A {@link CommonDeviceProvider} for a single {@link DispatchKeystoreDevice}
 */
public class DispatchKeystoreDeviceProvider extends
		CommonDeviceProvider<DispatchKeystoreDevice> {

	/**
	 * This stays null until init or the setter runs; DispatchKeystoreAppFactory reads it when no
	 * certificate selects a device.
	 */
	private KeystoreDeviceProvider defaultDeviceProvider;

	@Override
	protected DispatchKeystoreDevice basicCreateInstance(IArgs args)
			throws ObjectCreationException {
		return new DispatchKeystoreDevice(this, getId(args));
	}

	@Override
	protected void declareApplicationDescriptors(List<IApplicationDescriptor> apps) {
		super.declareApplicationDescriptors(apps);

		{
			// The role "signer" makes the factory read the arguments "signerIdentifier" and
			// "signerStore".
			CommonSecurityApplicationFactory descriptor = new DispatchKeystoreAppFactory("signer");
			descriptor.setDeviceProvider(this);
			CommonSignerPolicy signerPolicy = new CommonSignerPolicy(this);
			descriptor.setPolicy(signerPolicy);
			descriptor.setType(ISigner.class);
			apps.add(descriptor);
		}

		{
			CommonSecurityApplicationFactory descriptor = new DispatchKeystoreAppFactory("decryptor");
			descriptor.setDeviceProvider(this);
			// Decryption uses NoPolicy rather than a signer policy.
			descriptor.setPolicy(new NoPolicy(this));
			descriptor.setType(IDecryptor.class);
			apps.add(descriptor);
		}
	}

	/**
	 * Return the {@link KeystoreDeviceProvider} whose default device is used
	 * when no certificate selects a device.
	 * 
	 * @return The keystore device provider to be used by default.
	 */
	public KeystoreDeviceProvider getDefaultDeviceProvider() {
		return defaultDeviceProvider;
	}

	@Override
	@PostConstruct
	public void init() {
		super.init();
		DeviceProviderRegistry.get().registerDeviceProvider(this);
		try {
			// The single dispatching device is created from empty arguments and registered before
			// the fallback is looked up.
			registerDevice(createInstance(Args.create()));
			KeystoreDeviceProvider provider = (KeystoreDeviceProvider) DeviceTools
					.toDeviceProvider(KeystoreDeviceProvider.class);
			setDefaultDeviceProvider(provider);
		} catch (ObjectCreationException e) {
			// Creation or lookup failures are rethrown unchecked, wrapped in
			// IllegalArgumentException.
			throw new IllegalArgumentException(e);
		}
	}

	public void setDefaultDeviceProvider(
			KeystoreDeviceProvider keystoreDeviceProvider) {
		this.defaultDeviceProvider = keystoreDeviceProvider;
	}

}
