/*
 * Creates TSADevice instances, gives each an ITSA from a registered factory and offers a
 * timestamp-creator application for them. init registers the provider with the
 * DeviceProviderRegistry and under a factory name with the Outlet. basicCreateInstance looks up a
 * factory for ITSA and falls back to one for TSA. If neither exists, the device has no TSA until
 * configure supplies one. declareApplicationDescriptors adds a TSATimestampCreatorFactory bound to
 * this provider.
 */
package de.obvara.security.device.tsa.device;

import de.obvara.security.app.IApplicationDescriptor;
import de.obvara.security.app.NoPolicy;
import de.obvara.security.app.common.CommonSecurityApplicationFactory;
import de.obvara.security.app.timestamp.ITimestampCreator;
import de.obvara.security.device.DeviceProviderRegistry;
import de.obvara.security.device.common.CommonDeviceProvider;
import de.obvara.security.device.tsa.app.timestamp.TSATimestampCreatorFactory;
import de.obvara.security.tsa.ITSA;
import de.obvara.security.tsa.TSA;
import de.obvara.tools.factory.FactoryTools;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;

import jakarta.annotation.PostConstruct;

import java.util.List;

public class TSADeviceProvider extends CommonDeviceProvider<TSADevice> {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	@Override
	protected TSADevice basicCreateInstance(IArgs args)
			throws ObjectCreationException {
		TSADevice device = new TSADevice(this, getId(args));
		IFactory<? extends ITSA> tsaFactory = FactoryTools
				.lookupFactoryFor(ITSA.class);
		// The fallback to TSA applies only when no factory is registered for the ITSA interface
		// itself.
		if (tsaFactory == null) {
			tsaFactory = FactoryTools.lookupFactoryFor(TSA.class);
		}
		if (tsaFactory != null) {
			// The TSA factory receives the same args used to create the device.
			ITSA tsa = tsaFactory.createInstance(args);
			device.setTSA(tsa);
		}
		return device;
	}

	@Override
	protected void declareApplicationDescriptors(List<IApplicationDescriptor> apps) {
		super.declareApplicationDescriptors(apps);
		CommonSecurityApplicationFactory descriptor = new TSATimestampCreatorFactory();
		descriptor.setDeviceProvider(this);
		// NoPolicy places no access conditions on the timestamp creator.
		descriptor.setPolicy(new NoPolicy(this));
		descriptor.setType(ITimestampCreator.class);
		apps.add(descriptor);
	}

	@Override
	@PostConstruct
	public void init() {
		// The base setup runs before the provider is registered.
		super.init();
		DeviceProviderRegistry.get().registerDeviceProvider(this);
	    // Lookups by this factory name resolve to this provider.
	    Outlet.get().registerFactory("de.obvara.security.device.tsa.device.TSADeviceFactory", this);
	}
}
