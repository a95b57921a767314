package de.obvara.security.device.keystore.device;

import de.obvara.security.device.common.CommonDevice;
import de.obvara.tools.factory.FactoredBy;

/**
 * The device of a {@link DispatchKeystoreDeviceProvider}. Its applications are
 * dispatched to the {@link KeystoreDevice} selected by the certificate in use.
 */
@FactoredBy(factory = DispatchKeystoreDeviceProvider.class)
public class DispatchKeystoreDevice extends
		CommonDevice<DispatchKeystoreDeviceProvider> {

	/**
	 * Created only through its provider, which registers exactly one instance.
	 */
	protected DispatchKeystoreDevice(DispatchKeystoreDeviceProvider provider,
			String id) {
		super(provider, id);
	}

}
