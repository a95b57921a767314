/*
 * Builds a signer by asking the first device listed by the no-op device provider for an ISigner
 * application, then preprocesses it with the same arguments and authenticates it before the
 * factory returns it.
 */
package de.obvara.stage.security.device.noop;

import com.rentatix.claptz.common.processor.PreprocessorTools;

import de.obvara.security.app.signature.ISigner;
import de.obvara.security.device.DeviceTools;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.noop.device.NoopDeviceProvider;
import de.obvara.security.device.noop.signing.NoopSigner;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.factory.CommonInstantiatingFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

public class NoopDigestSignerFactory extends CommonInstantiatingFactory<NoopSigner> {

	public final static String ID = NoopDigestSignerFactory.class.getName();

	@Override
	protected NoopSigner basicCreateInstance(IArgs args)
			throws ObjectCreationException {
		IDevice device = createDevice(args);
		// The cast relies on the device returning a NoopSigner for the ISigner name; any other
		// type fails here.
		return (NoopSigner) device.createApplication(ISigner.class.getName(),
				args);
	}

	@Override
	protected void basicCreateInstanceInit(NoopSigner instance, IArgs args)
			throws ObjectCreationException {
		super.basicCreateInstanceInit(instance, args);
		try {
			// Preprocessing runs before authentication, and any exception from either step is
			// rethrown as an ObjectCreationException.
			PreprocessorTools.preprocess(instance, args);
			instance.authenticate();
		} catch (Exception e) {
			throw ExceptionTools.createTypedFromChain(e,
					ObjectCreationException.class);
		}
	}

	protected IDevice createDevice(IArgs args) throws ObjectCreationException {
		// Lists devices with a null argument and takes the first one returned.
		return DeviceTools.toDeviceProvider(NoopDeviceProvider.class)
				.listDevices(null).next();
	}

	/**
	 * Reports the ISigner interface rather than NoopSigner as the result type.
	 */
	public Class getResultType() {
		return ISigner.class;
	}

}
