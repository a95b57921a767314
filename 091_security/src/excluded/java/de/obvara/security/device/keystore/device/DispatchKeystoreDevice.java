/*
 * Provides a device that holds no keys itself and only routes signing and decryption to other
 * devices. For each declared descriptor of type ISigner or IDecryptor, it registers a
 * DispatchKeystoreAppFactory that is bound to this device. That factory picks a delegate device
 * for each request.
 */
package de.obvara.security.device.keystore.device;

import de.obvara.security.app.ISecurityApplicationDescriptor;
import de.obvara.security.app.common.CommonSecurityApplicationFactory;
import de.obvara.security.app.decryption.IDecryptor;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.device.common.CommonDevice;
import de.obvara.tools.factory.FactoredBy;

@FactoredBy(factory = DispatchKeystoreDeviceProvider.class)
public class DispatchKeystoreDevice
		extends CommonDevice<DispatchKeystoreDeviceProvider> {

	protected DispatchKeystoreDevice(DispatchKeystoreDeviceProvider deviceProvider, String id) {
		super(deviceProvider, id);
	}

	@Override
	protected void initSecurityApplication(
			ISecurityApplicationDescriptor descriptor) {
		super.initSecurityApplication(descriptor);

		// The role string becomes the key prefix the factory reads, such as "signerIdentifier".
		// Descriptor types other than these two get no factory here.
		if (descriptor.getType() == ISigner.class) {
			CommonSecurityApplicationFactory factory = new DispatchKeystoreAppFactory<>(
					"signer");
			factory.setDevice(this);
			factory.setDescriptor(descriptor);
			registerFactory(ISigner.class, factory);
		} else if (descriptor.getType() == IDecryptor.class) {
			CommonSecurityApplicationFactory factory = new DispatchKeystoreAppFactory<>(
					"decryptor");
			factory.setDevice(this);
			factory.setDescriptor(descriptor);
			registerFactory(IDecryptor.class, factory);
		}
	}
}
