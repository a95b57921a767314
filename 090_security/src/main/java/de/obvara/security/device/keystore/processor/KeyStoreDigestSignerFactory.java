/*
 * Supplies signers that run on a device chosen through the "device" argument and resolved by
 * DeviceTools against DispatchKeystoreDeviceProvider. It also reports the digest algorithms and
 * the PKCS#1 capability that such signers offer.
 */
package de.obvara.security.device.keystore.processor;

import de.obvara.security.app.signature.ISigner;
import de.obvara.security.device.DeviceTools;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.keystore.app.signature.CommonKeyStoreSigner;
import de.obvara.security.device.keystore.device.DispatchKeystoreDeviceProvider;
import de.obvara.security.device.processor.CommonSignerFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.Collection;

/**
 * Simple "plugin wrapper" for {@link ISigner}.
 * <p>
 * This specific vendor {@link ISigner} returned will work on a basic {@link KeyStore} uniquely
 * identified by the configuration parameters.
 * 
 */
public class KeyStoreDigestSignerFactory extends CommonSignerFactory {

	/**
	 * A literal that equals the class's qualified name, so it must be kept in step if the class
	 * moves; KeyStoreDecryptorFactory derives its ID from the class instead.
	 */
	public static final String ID = "de.obvara.security.device.keystore.processor.KeyStoreDigestSignerFactory";

	public KeyStoreDigestSignerFactory() {
		super();
	}

	@Override
	protected Object basicCreateInstance(IArgs args) throws ObjectCreationException {
		// Unlike the decryptor factory, the device comes from the args, so different signers can
		// target different keystore devices.
		IDevice device = DeviceTools.getDevice(args, "device", DispatchKeystoreDeviceProvider.class);
		return (ISigner) device.createApplication(ISigner.class.getName(), args);
	}

	@Override
	public Collection<String> getSupportedHashAlgorithmNames() {
		// Returns the shared constant itself, not a copy.
		return CommonKeyStoreSigner.SUPPORTED_DIGEST_ALGORITHMS;
	}

	@Override
	public boolean supportsPkcs1() {
		// Always true, whatever the args.
		return true;
	}

}
