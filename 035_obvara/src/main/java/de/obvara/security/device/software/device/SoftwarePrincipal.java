package de.obvara.security.device.software.device;

import de.obvara.security.device.IDevice;
import de.obvara.security.device.common.CommonX509Principal;

/**
 * A principal of a software handled device.
 * 
 */
public class SoftwarePrincipal extends CommonX509Principal {

	public SoftwarePrincipal(IDevice device, String signerId) {
		// No certificate is passed; only the device and signer id identify this principal.
		super(device, null, signerId);
	}


}
