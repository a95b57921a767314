/*
 * Builds HTTP timestamp devices from factory arguments and declares a timestamp creator
 * application on top of them. basicCreateInstance copies the url, credentials and timeouts onto a
 * new device. It falls back to null for the strings and to 5000 and 60000 for the timeouts, and
 * sets no TLS selector or hostname verifier. init and destroy run through the container's
 * lifecycle annotations: init registers the provider with the device registry and as a factory,
 * and destroy unregisters both.
 */
package de.obvara.security.device.httptimestamp.device;

import de.obvara.security.app.IApplicationDescriptor;
import de.obvara.security.app.NoPolicy;
import de.obvara.security.app.common.CommonSecurityApplicationFactory;
import de.obvara.security.app.timestamp.ITimestampCreator;
import de.obvara.security.device.DeviceProviderRegistry;
import de.obvara.security.device.common.CommonDeviceProvider;
import de.obvara.security.device.httptimestamp.app.HttpTimestampCreatorFactory;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;

import jakarta.annotation.PostConstruct;
import jakarta.annotation.PreDestroy;

import java.util.List;

public class HttpTimestampDeviceProvider extends
		CommonDeviceProvider<HttpTimestampDevice> {

	public static final String ARG_URL = "url";
	public static final String ARG_USER = "user";
	public static final String ARG_PASSWORD = "password";

	public static final String ARG_HTTP_CONNECT_TIMEOUT = "httpConnectTimeout"; //$NON-NLS-1$
	public static final String ARG_HTTP_READ_TIMEOUT = "httpReadTimeout"; //$NON-NLS-1$

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Absent arguments give null strings, which getAuthType then reports as default.
	 */
	@Override
	protected HttpTimestampDevice basicCreateInstance(IArgs args) throws ObjectCreationException {
		HttpTimestampDevice device = new HttpTimestampDevice(this, getId(args));
		device.setUrl(ArgTools.getString(args, ARG_URL, null));
		device.setUser(ArgTools.getString(args, ARG_USER, null));
		device.setPassword(ArgTools.getString(args, ARG_PASSWORD, null));
		device.setConnectTimeout(ArgTools.getInt(args,
				HttpTimestampDeviceProvider.ARG_HTTP_CONNECT_TIMEOUT, 5000));
		device.setReadTimeout(ArgTools.getInt(args,
				HttpTimestampDeviceProvider.ARG_HTTP_READ_TIMEOUT, 60000));
		return device;
	}

	@Override
	protected void declareApplicationDescriptors(
			List<IApplicationDescriptor> apps) {
		super.declareApplicationDescriptors(apps);
		// The descriptor is tied to this provider, imposes no policy, and is typed as
		// ITimestampCreator.
		CommonSecurityApplicationFactory descriptor = new HttpTimestampCreatorFactory();
		descriptor.setDeviceProvider(this);
		descriptor.setPolicy(new NoPolicy(this));
		descriptor.setType(ITimestampCreator.class);
		apps.add(descriptor);
	}

	@PreDestroy
	public void destroy() {
		Outlet.get()
				.unregisterFactory(getId());
		DeviceProviderRegistry.get().unregisterDeviceProvider(this);
	}

	@Override
	@PostConstruct
	public void init() {
		super.init();
		// Registration follows super.init(), so the provider is initialised before others can find
		// it.
		DeviceProviderRegistry.get().registerDeviceProvider(this);
		Outlet.get().registerFactory(
				"de.obvara.security.device.httptimestamp.device.HttpTimestampDeviceProvider", //$NON-NLS-1$
				this);
	}

}
