/*
 * Creates TSADevice instances and declares that each device offers a time-stamp creator. The
 * constructor registers an alias factory with the Outlet, and init() registers this provider with
 * the DeviceProviderRegistry after construction. Creating an instance builds a device with the id
 * taken from the args, then gives it an ITSA from whatever factory is registered for that
 * interface.
 */
package de.obvara.security.device.tsa.device;

import de.obvara.security.app.CommonSecurityApplicationDescriptor;
import de.obvara.security.app.ISecurityApplicationDescriptor;
import de.obvara.security.app.NoPolicy;
import de.obvara.security.app.timestamp.ITimestampCreator;
import de.obvara.security.device.DeviceProviderRegistry;
import de.obvara.security.device.common.CommonDeviceProvider;
import de.obvara.security.tsa.ITSA;
import de.obvara.tools.factory.AliasFactory;
import de.obvara.tools.factory.FactoryTools;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.List;

import javax.annotation.PostConstruct;

public class TSADeviceProvider extends
		CommonDeviceProvider<TSADevice, TSADeviceProvider.TSADeviceParams> {

	/**
	 * An inner, non-static class, so each params object is tied to the provider that creates it.
	 */
	protected class TSADeviceParams extends
			CommonDeviceProvider.DeviceParams {

		protected TSADeviceParams() {
			super(TSADeviceProvider.this);
		}

	}

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public TSADeviceProvider() {
		AliasFactory factory = new AliasFactory(this, "de.obvara.security.device.tsa.device.TSADeviceFactory");
		Outlet.get().registerFactory(factory);
	}

	@Override
	protected TSADevice basicCreateDevice(TSADeviceParams params) {
		// Builds the device with a null id; this method does not read params.
		return new TSADevice(this, null);
	}

	@Override
	protected TSADevice basicCreateInstance(IArgs args)
			throws ObjectCreationException {
		TSADeviceParams params = new TSADeviceParams();
		// The id comes from the creation args and travels to the device through the params.
		params.setId(getId(args));
		TSADevice tsaDevice = (TSADevice) createDevice(params);
		// If no ITSA factory is registered, the device is returned without an authority until
		// configure or setTSA supplies one.
		IFactory factory = FactoryTools.lookupFactoryFor(ITSA.class);
		if (factory != null) {
			// The same args passed to this method are handed on to the ITSA factory.
			tsaDevice.setTSA((ITSA) factory.createInstance(args));
		}
		return tsaDevice;
	}

	@Override
	protected void declareSecurityApplicationDescriptors(
			List<ISecurityApplicationDescriptor> descriptors) {
		super.declareSecurityApplicationDescriptors(descriptors);
		// One descriptor per provider, tying ITimestampCreator to this provider;
		// TSADevice.initSecurityApplication selects it by this type.
		CommonSecurityApplicationDescriptor descriptor = new CommonSecurityApplicationDescriptor();
		descriptor.setProvider(this);
		descriptor.setPolicy(new NoPolicy());
		descriptor.setType(ITimestampCreator.class);
		descriptors.add(descriptor);
	}

	@PostConstruct
	public void init() throws ObjectCreationException {
		// Runs after construction and injection, and makes this provider known to the device
		// registry.
		DeviceProviderRegistry.get().registerDeviceProvider(this);
	}

}
