/*
 * Creates HttpTimestampDevice instances, either from a params object carrying only an id or from
 * an argument set carrying id, URL, credentials and timeouts. It declares that its devices offer
 * an ITimestampCreator security application with no policy, which the device answers in
 * initSecurityApplication. The constructor registers the provider with the Outlet factory registry
 * directly and through an AliasFactory under an additional fully qualified name. The init method
 * then registers it with the DeviceProviderRegistry.
 */
package de.obvara.security.device.httptimestamp.device;

import de.obvara.security.app.CommonSecurityApplicationDescriptor;
import de.obvara.security.app.ISecurityApplicationDescriptor;
import de.obvara.security.app.NoPolicy;
import de.obvara.security.app.timestamp.ITimestampCreator;
import de.obvara.security.device.DeviceProviderRegistry;
import de.obvara.security.device.common.CommonDeviceProvider;
import de.obvara.tools.factory.AliasFactory;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.List;

import javax.annotation.PostConstruct;

public class HttpTimestampDeviceProvider
		extends
		CommonDeviceProvider<HttpTimestampDevice, HttpTimestampDeviceProvider.HttpTimestampDeviceParams> {

	/**
	 * Passes the enclosing provider to the base params, which is why it is an inner class rather
	 * than a static one.
	 */
	protected class HttpTimestampDeviceParams extends DeviceParams {
		protected HttpTimestampDeviceParams() {
			super(HttpTimestampDeviceProvider.this);
		}
	}

	static final public String ARG_URL = "url";

	static final public String ARG_USER = "user";

	static final public String ARG_PASSWORD = "password";

	static final public String ARG_HTTP_CONNECT_TIMEOUT = "httpConnectTimeout";

	static final public String ARG_HTTP_READ_TIMEOUT = "httpReadTimeout";

	static private final IMessageBundle Msg = PACKAGE.Messages;

	public HttpTimestampDeviceProvider() {
		Outlet.get().registerFactory(this);
		// also register under the old factory name
		AliasFactory factory = new AliasFactory(this,
				"de.obvara.security.device.httptimestamp.device.HttpTimestampDeviceFactory");
		Outlet.get().registerFactory(factory);
	}

	@Override
	protected HttpTimestampDevice basicCreateDevice(
			HttpTimestampDeviceParams deviceParams) {
		// Only the id is taken from the params; all other settings keep the device's field
		// defaults until configured.
		HttpTimestampDevice device = new HttpTimestampDevice(this,
				deviceParams.getId());
		return device;
	}

	/**
	 * Create a Timestamp device from the arguments in <code>args</code>.
	 */
	@Override
	protected HttpTimestampDevice basicCreateInstance(IArgs args)
			throws ObjectCreationException {
		HttpTimestampDeviceParams dp = new HttpTimestampDeviceParams();
		dp.setId(getId(args));
		// Goes through createDevice rather than constructing directly, so whatever the base class
		// does around basicCreateDevice also applies here.
		HttpTimestampDevice device = createDevice(dp);
		device.setUrl(ArgTools.getString(args, ARG_URL, null));
		device.setUser(ArgTools.getString(args, ARG_USER, null));
		device.setPassword(ArgTools.getString(args, ARG_PASSWORD, null));
		// These defaults equal the device's own field defaults, 5000 and 60000. The arguments
		// carry no TLS certificate selector or hostname verifier, so those stay unset.
		device.setConnectTimeout(ArgTools.getInt(args, ARG_HTTP_CONNECT_TIMEOUT,
				5000));
		device.setReadTimeout(ArgTools.getInt(args, ARG_HTTP_READ_TIMEOUT,
				60 * 1000));
		return device;
	}

	@Override
	protected void declareSecurityApplicationDescriptors(
			List<ISecurityApplicationDescriptor> descriptors) {
		super.declareSecurityApplicationDescriptors(descriptors);
		CommonSecurityApplicationDescriptor descriptor = new CommonSecurityApplicationDescriptor();
		descriptor.setProvider(this);
		descriptor.setPolicy(new NoPolicy());
		descriptor.setType(ITimestampCreator.class);
		descriptors.add(descriptor);
	}

	@PostConstruct
	public void init() throws ObjectCreationException {
		DeviceProviderRegistry.get().registerDeviceProvider(this);
	}
}
