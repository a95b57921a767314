package de.obvara.security.app.common;

import de.obvara.security.app.IApplication;
import de.obvara.security.device.DeviceTools;
import de.obvara.security.device.IDevice;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * A factory creating an application of a fixed type on the device named by the argument "device"
 * (with "deviceProvider"), for instance a signer on "default@demo".
 *
 * @param <T> The application type created.
 */
public class ApplicationFactory<T extends IApplication> implements IFactory<T> {

	private Class<T> applicationType;

	public ApplicationFactory() {
		super();
	}

	@Override
	public T createInstance(IArgs args) throws ObjectCreationException {
		// The type must be set through setApplicationType before the first call.
		if (getApplicationType() == null) {
			throw new ObjectCreationException("application type not set");
		}
		// The device is taken from the arguments under IDevice.ARG_DEVICE. Without one, no
		// application can be made.
		IDevice device = DeviceTools.getDevice(args, IDevice.ARG_DEVICE);
		if (device == null) {
			throw new ObjectCreationException("no device for " + getApplicationType().getName());
		}
		// The device receives the same arguments, so options for the application travel through
		// them.
		return device.createApplication(getApplicationType(), args);
	}

	public Class<T> getApplicationType() {
		return applicationType;
	}

	@Override
	public String getId() {
		// The class name, so every ApplicationFactory shares one id whatever its type.
		return getClass().getName();
	}

	@Override
	public Class<T> getResultType() {
		// Null until the application type is set.
		return getApplicationType();
	}

	public void setApplicationType(Class<T> applicationType) {
		this.applicationType = applicationType;
	}

}
