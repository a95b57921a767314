/*
 * Creates signers by resolving the "device" argument to a device of ProNEXTDeviceProvider and
 * asking that device for its ISigner application. It advertises the digest algorithms of
 * ProNEXTSigner and PKCS#1 support.
 */
package de.obvara.security.device.pronext.processor;

import de.obvara.security.app.signature.ISigner;
import de.obvara.security.device.DeviceTools;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.processor.CommonSignerFactory;
import de.obvara.security.device.pronext.app.signature.ProNEXTSigner;
import de.obvara.security.device.pronext.device.ProNEXTDeviceProvider;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.Collection;

public class ProNEXTDigestSignerFactory extends
		CommonSignerFactory<ISigner> {

	@Override
	protected ISigner basicCreateInstance(IArgs args)
			throws ObjectCreationException {
		IDevice device = DeviceTools.getDevice(args, "device", ProNEXTDeviceProvider.class);
		// The cast depends on the device returning an ISigner for that application name.
		return (ISigner) device.createApplication(ISigner.class.getName(),
				args);
	}

	public Collection<String> getSupportedHashAlgorithmNames() {
		return ProNEXTSigner.SUPPORTED_DIGEST_ALGORITHMS;
	}

	public boolean supportsPkcs1() {
		// Given unconditionally and not checked against any key.
		return true;
	}

}
