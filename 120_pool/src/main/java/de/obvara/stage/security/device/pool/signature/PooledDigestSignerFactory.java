/*
 * Creates ISigner instances by asking the default device of PoolDeviceProvider for an application
 * registered under the ISigner interface name. The creation config is passed on to the device.
 */
package de.obvara.stage.security.device.pool.signature;

import com.rentatix.security.device.common.signing.CommonStageSignerFactory;

import de.obvara.security.app.signature.ISigner;
import de.obvara.security.device.DeviceTools;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.pool.device.PoolDeviceProvider;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * A signer factory creating its signers from the default pool device.
 */
public class PooledDigestSignerFactory extends CommonStageSignerFactory {

	/**
	 * The ID is the fully qualified class name.
	 */
	public static final String ID = PooledDigestSignerFactory.class.getName();

	public PooledDigestSignerFactory() {
		super();
	}

	@Override
	protected ISigner basicCreateInstance(IArgs config)
			throws ObjectCreationException {
		// The result is cast to ISigner, so a device that returns another type for this name
		// causes a ClassCastException.
		return (ISigner) createDevice(config).createApplication(
				ISigner.class.getName(), config);
	}

	/**
	 * The config is not read here. Subclasses can override this method to supply a different
	 * device.
	 */
	protected IDevice createDevice(IArgs config)
			throws ObjectCreationException {
		return DeviceTools.getDefaultDevice(PoolDeviceProvider.class);
	}

	/**
	 * Pooled signers always report PKCS1 support.
	 */
	@Override
	public boolean supportsPkcs1() {
		return true;
	}

}
