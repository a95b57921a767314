/*
 * Builds signers for Azure devices: basicCreateInstance resolves the device from the "device"
 * argument via AzureDeviceProvider and asks it for the application named by the ISigner class,
 * passing the same args on.
 */
package de.obvara.security.device.azure.processor;

import de.obvara.security.app.signature.ISigner;
import de.obvara.security.device.DeviceTools;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.azure.app.AzureSigner;
import de.obvara.security.device.azure.device.AzureDeviceProvider;
import de.obvara.security.device.processor.CommonSignerFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.Collection;

/**
 * An {@link ISigner} factory based on processor definition descriptions.
 * 
 */
public class AzureDigestSignerFactory extends CommonSignerFactory<ISigner> {

	public AzureDigestSignerFactory() {
		super();
	}

	@Override
	protected ISigner basicCreateInstance(IArgs args) throws ObjectCreationException {
		IDevice device = DeviceTools.getDevice(args, "device", AzureDeviceProvider.class);
		// The cast assumes the device returns an ISigner for this name.
		return (ISigner) device.createApplication(ISigner.class.getName(), args);
	}

	/**
	 * Reuses AzureSigner's digest list, so the factory reports exactly what the signer declares.
	 */
	public Collection<String> getSupportedHashAlgorithmNames() {
		return AzureSigner.SUPPORTED_DIGEST_ALGORITHMS;
	}

	/**
	 * Constant, independent of any arguments or device.
	 */
	public boolean supportsPkcs1() {
		return true;
	}

}
