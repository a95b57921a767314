/*
 * Keeps a live set of reachable remote signing devices that are called over HTTP RPC, and
 * publishes them as this provider's devices. Stubs come from two sources: "device" elements in the
 * configuration (defined stubs) and services found by multicast DNS through JmDNS (discovered
 * stubs, keyed by URL). start(), called from addNotificationDependencies, schedules onScanDevice
 * on a single daemon thread, which runs checkStub on every known stub. A stub that passes
 * checkConnection joins activeStubs and fires a "devices" change event; a failing one leaves it.
 * updateDevices registers a snapshot of activeStubs, and stop() cancels scanning, detaches the
 * JmDNS listener and forgets discovered stubs.
 */
package de.obvara.security.device.remotepkcs7.device;

import de.obvara.security.app.CommonSecurityApplicationDescriptor;
import de.obvara.security.app.ISecurityApplicationDescriptor;
import de.obvara.security.app.signature.CommonSignerPolicy;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.device.DeviceProviderRegistry;
import de.obvara.security.device.common.CommonDeviceProvider;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.component.ReferenceCounted;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.function.OnError;
import de.obvara.tools.http.rpc.HttpRemoteContext;
import de.obvara.tools.http.rpc.HttpRemoteObject;
import de.obvara.tools.infoset.ElementFactory;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.LocatorFactory;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.url.URLTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.IOException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;
import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;

public class RemotePkcs7DeviceProvider
		extends
		CommonDeviceProvider<RemotePkcs7Device, RemotePkcs7DeviceProvider.RemotePkcs7DeviceParams> {

	/**
	 * Parameters handed to the inherited createDevice path; the element carries the per-device
	 * settings that basicCreateDevice reads.
	 */
	protected class RemotePkcs7DeviceParams extends DeviceParams {

		private IElement element;

		protected RemotePkcs7DeviceParams() {
			super(RemotePkcs7DeviceProvider.this);
		}

		public IElement getElement() {
			return element;
		}

		public void setElement(IElement element) {
			this.element = element;
		}
	}

	private static final ILogger Log = PACKAGE.Log;

	private ScheduledExecutorService scheduler;

	/**
	 * Stubs built from configured "device" elements; they are kept whether reachable or not and
	 * are checked on every scan.
	 */
	private final List<RemotePkcs7Device> definedStubs = new ArrayList<RemotePkcs7Device>();

	private String session;

	/**
	 * Scheduled by start() with a fixed delay and run on the scanner thread.
	 */
	private final Runnable scanDeviceCommand = new Runnable() {

		@Override
		public void run() {
			onScanDevice();
		}

	};

	/**
	 * Stubs whose last checkConnection succeeded; guarded by lockStubs and exposed as devices
	 * through updateDevices.
	 */
	private final Set<RemotePkcs7Device> activeStubs;
	private ScheduledFuture scanFuture;
	/**
	 * Milliseconds between the end of one scan and the start of the next, read once when start()
	 * schedules the task.
	 */
	private long scanDelay = 5000;
	/**
	 * JmDNS instance shared per bound address; acquired in start() and released in stop().
	 */
	private ReferenceCounted<JmDNS> jmdnsHolder;
	private boolean zeroconf = true;
	private String zeroconfType = "_httprpc._tcp.local.";

	private String zeroconfService = "de.obvara.security.service.sign.Pkcs7Service";
	private String expireType;

	private String expireValue;

	private ILocator truststoreLocator;

	private char[] truststorePassword;

	private final ServiceListener listenService = new ServiceListener() {
		public void serviceAdded(final ServiceEvent event) {
			onServiceAdded(event);
		}

		public void serviceRemoved(final ServiceEvent event) {
			onServiceRemoved(event);
		}

		public void serviceResolved(final ServiceEvent event) {
			onServiceResolved(event);
		}
	};

	/**
	 * Keyed by the built URL, so a service resolved more than once reuses one stub; guarded by
	 * lockStubs.
	 */
	private final Map<String, RemotePkcs7Device> discoveredStubs = new HashMap<String, RemotePkcs7Device>();

	/**
	 * True binds zeroconf to the loopback address, false to the host's own local address.
	 */
	private boolean localhost = true;

	/**
	 * Serialises checkStub so the scanner thread and JmDNS callbacks never probe stubs at the same
	 * time; lock order is lockCheck, then lockStubs.
	 */
	private final Object lockCheck = new Object();

	private final Object lockStubs = new Object();

	private boolean ssl = false;

	public RemotePkcs7DeviceProvider() {
		activeStubs = new HashSet<RemotePkcs7Device>();
	}

	/**
	 * Adding only when absent means a repeated successful check fires no second event; the event
	 * carries null as old value and the stub as new value.
	 */
	protected void addActiveStub(final RemotePkcs7Device stub) {
		synchronized (lockStubs) {
			if (!activeStubs.contains(stub)) {
				Log.log(Level.INFO, "active stub " + stub.getId()
						+ " added");
				activeStubs.add(stub);
				triggerEvent(new AttributeChangedEvent(this, "devices",
						null, stub));
			}
		}
	}

	public void addDefinedStub(final RemotePkcs7Device stub) {
		definedStubs.add(stub);
		// Checks at once so the stub can become active before the first scheduled scan.
		checkStub(stub);
	}

	@Override
	protected void addNotificationDependencies() {
		super.addNotificationDependencies();
		// Scanning and discovery begin only after the inherited dependencies are in place;
		// removeNotificationDependencies mirrors this by stopping first.
		start();
	}

	@Override
	protected RemotePkcs7Device basicCreateDevice(
			final RemotePkcs7DeviceParams params)
			throws ObjectCreationException {
		IElement e = params.getElement();
		String url = ElementTools.getString(e, "url", null);
		// An element without "url" yields null, which configure skips; the other settings default
		// to 16384, 30000 and 180000 when absent.
		if (StringTools.isEmpty(url)) {
			return null;
		}
		int containerSize = ElementTools.getInt(e, "containerSize", 16384);
		int connectionTimeout = ElementTools.getInt(e,
				"connectionTimeout", 30000);
		int socketTimeout = ElementTools.getInt(e, "socketTimeout",
				180000);
		try {
			HttpRemoteContext context = new HttpRemoteContext();
			context.setConnectionTimeout(connectionTimeout);
			context.setSocketTimeout(socketTimeout);
			context.setSslHostVerification(true);
			// The password is only passed along with a locator; configure sets both together and
			// only when the truststore exists.
			if (getTruststoreLocator() != null) {
				context.setTrustStoreLocator(getTruststoreLocator());
				context.setTrustStorePassword(getTruststorePassword());
			}
			// create the remote interface resource
			HttpRemoteObject remote = new HttpRemoteObject(context, url);
			Log.log(Level.DEBUG, "created remote device stub to " + url);
			RemotePkcs7Device stub = new RemotePkcs7Device(this, remote);
			stub.setContainerSize(containerSize);
			return stub;
		} catch (MalformedURLException e1) {
			// A malformed url surfaces as ObjectCreationException, which configure turns into
			// ConfigurationException.
			throw new ObjectCreationException(e1);
		}
	}

	protected void checkStub(RemotePkcs7Device stub) {
		synchronized (lockCheck) {
			try {
				// Any IOException from the probe demotes the stub, success promotes it, so each
				// check moves the stub to match its latest result.
				stub.checkConnection();
				addActiveStub(stub);
			} catch (IOException e) {
				Log.log(Level.DEBUG, "stub check negative - "
						+ e.getMessage());
				removeActiveStub(stub);
			}
		}
	}

	@Override
	public void configure(final IElement element)
			throws ConfigurationException {
		super.configure(element);
		// Each setting falls back to its current value when absent, so repeated configure calls
		// keep earlier values.
		setLocalhost(ElementTools.getBoolean(element, "localhost",
				isLocalhost()));
		setSsl(ElementTools.getBoolean(element, "ssl", isSsl()));
		setZeroconf(ElementTools.getBoolean(element, "zeroconf",
				isZeroconf()));
		setZeroconfType(ElementTools.getString(element, "zeroconfType",
				getZeroconfType()));
		setZeroconfService(ElementTools.getString(element,
				"zeroconfService", getZeroconfService()));
		setScanDelay(ElementTools.getLong(element, "scanDelay",
				getScanDelay()));
		setSession(ElementTools.getString(element, "session", getSession()));
		setExpireType(ElementTools.getString(element, "expireType",
				getExpireType()));
		setExpireValue(ElementTools.getString(element, "expireValue",
				getExpireValue()));
		String truststore = ElementTools.getString(element, "truststore",
				null);
		try {
			// A named truststore that cannot be found is ignored; only an IOException while
			// locating it fails the configuration.
			if (!StringTools.isEmpty(truststore)) {
				ILocator locator = LocatorFactory.get().createLocator(
						truststore);
				if (locator != null && locator.exists()) {
					setTruststoreLocator(locator);
					setTruststorePassword(ElementTools.getCharArray(element,
							"truststorePassword", null));
				}
			}
		} catch (IOException e1) {
			throw new ConfigurationException(e1);
		}
		// check for constantly defined devices
		Iterator<?> iter = element.elementIterator("device");
		// The defined list is replaced only when at least one "device" element exists; a
		// configuration without any keeps the earlier defined stubs.
		if (iter.hasNext()) {
			synchronized (this) {
				definedStubs.clear();
			}
		}
		while (iter.hasNext()) {
			IElement deviceElement = (IElement) iter.next();
			try {
				// An element without url gives null and is skipped; a creation failure aborts the
				// whole configuration.
				RemotePkcs7Device device = createDevice(deviceElement);
				if (device != null) {
					addDefinedStub(device);
				}
			} catch (ObjectCreationException e1) {
				throw new ConfigurationException(e1);
			}
		}
	}

	public RemotePkcs7Device createDevice(IElement e)
			throws ObjectCreationException {
		// Wraps a configuration element in params and hands it to the inherited
		// createDevice(params).
		RemotePkcs7DeviceParams params = new RemotePkcs7DeviceParams();
		params.setElement(e);
		return createDevice(params);
	}

	@Override
	protected void declareSecurityApplicationDescriptors(
			List<ISecurityApplicationDescriptor> set) {
		super.declareSecurityApplicationDescriptors(set);
		// Declares that this provider offers ISigner applications under a CommonSignerPolicy, in
		// addition to the inherited descriptors.
		CommonSecurityApplicationDescriptor descriptor = new CommonSecurityApplicationDescriptor();
		descriptor.setProvider(this);
		descriptor.setPolicy(new CommonSignerPolicy());
		descriptor.setType(ISigner.class);
		set.add(descriptor);
	}

	protected RemotePkcs7Device discoverRemoteDevice(ServiceInfo info) {
		// Returns null when no usable address or port is present, or when the "service" property
		// differs from zeroconfService, so other services of the same zeroconf type are ignored.
		String url = getZeroconfUrl(info);
		if (url == null) {
			return null;
		}
		// check on real service name...
		String service = getZeroconfProperties(info).get("service");
		if (service == null || !service.equals(getZeroconfService())) {
			return null;
		}
		// check whether we already know this url
		synchronized (lockStubs) {
			// A URL seen before returns its existing stub; a creation failure returns null and
			// records nothing.
			RemotePkcs7Device stub = discoveredStubs.get(url);
			if (stub != null) {
				return stub;
			}
			try {
				// The element holds only the url, so discovered stubs use the default container
				// size and timeouts.
				IElement e = ElementFactory.get().createElement("root");
				e.setAttributeValue("url", url);
				RemotePkcs7DeviceParams params = new RemotePkcs7DeviceParams();
				params.setElement(e);
				stub = createDevice(params);
				discoveredStubs.put(url, stub);
				return stub;
			} catch (ObjectCreationException e) {
				return null;
			}
		}
	}

	public String getExpireType() {
		return expireType;
	}

	public String getExpireValue() {
		return expireValue;
	}

	protected String getRemoteDeviceProtocol(boolean isSsl) {
		return isSsl ? "https" : "http";
	}

	public long getScanDelay() {
		return scanDelay;
	}

	public String getSession() {
		return session;
	}

	public ILocator getTruststoreLocator() {
		return truststoreLocator;
	}

	public char[] getTruststorePassword() {
		return truststorePassword;
	}

	@SuppressWarnings("unchecked")
	protected Map<String, String> getZeroconfProperties(
			final ServiceInfo info) {
		// Copies every property name of the service to its string value; discoverRemoteDevice
		// reads "service" from this map.
		HashMap<String, String> props = new HashMap<String, String>();
		Enumeration<String> names = info.getPropertyNames();
		while (names.hasMoreElements()) {
			String name = names.nextElement();
			props.put(name, info.getPropertyString(name));
		}
		return props;
	}

	public String getZeroconfService() {
		return zeroconfService;
	}

	public String getZeroconfType() {
		return zeroconfType;
	}

	protected String getZeroconfUrl(ServiceInfo info) {
		InetAddress[] addresses = info.getInetAddresses();
		info.hasData();
		if (addresses == null || addresses.length == 0) {
			return null;
		}
		String server = addresses[0].getHostName();
		int port = info.getPort();
		if (port <= 0) {
			return null;
		}
		String path = URLTools.withLeadingSeparator(info
				.getPropertyString("path"));
		boolean useSsl = false;
		String ssl = info.getPropertyString("ssl");
		// A "ssl" property on the service overrides the provider's ssl flag; without one the flag
		// decides between https and http.
		if (StringTools.isEmpty(ssl)) {
			useSsl = isSsl();
		} else {
			useSsl = Boolean.parseBoolean(ssl);
		}
		String protocol = getRemoteDeviceProtocol(useSsl);
		return protocol + "://" + server + ":" + port + path;
	}

	@PostConstruct
	public void init() throws ObjectCreationException {
		// Registers this provider with the global registry once the container has finished
		// injection.
		DeviceProviderRegistry.get().registerDeviceProvider(this);
	}

	public boolean isLocalhost() {
		return localhost;
	}

	public boolean isSsl() {
		return ssl;
	}

	public boolean isZeroconf() {
		return zeroconf;
	}

	protected void onScanDevice() {
		try {
			// make a copy so no modifications will affect us...
			Set<RemotePkcs7Device> set;
			// The union of all three collections is copied under lockStubs, and the checks run on
			// the copy so callbacks may change the collections meanwhile.
			synchronized (lockStubs) {
				set = new HashSet<RemotePkcs7Device>(definedStubs);
				set.addAll(discoveredStubs.values());
				set.addAll(activeStubs);
			}
			for (Iterator iter = set.iterator(); iter.hasNext();) {
				RemotePkcs7Device stub = (RemotePkcs7Device) iter.next();
				checkStub(stub);
			}
		} catch (Exception e) {
			Log.log(Level.WARN, "scanning error", new Object[] { e });
		}
	}

	protected void onServiceAdded(final ServiceEvent event) {
		// create the service info (this will trigger a ServiceResolved
		// event)
		event.getDNS().requestServiceInfo(getZeroconfType(),
				event.getName());
	}

	protected void onServiceRemoved(ServiceEvent event) {
		ServiceInfo info = event.getInfo();
		if (info == null) {
			return;
		}
		String url = getZeroconfUrl(info);
		if (url == null) {
			return;
		}
		RemotePkcs7Device stub;
		// An unknown URL maps to null, which never sits in activeStubs because addActiveStub
		// dereferences the stub, so nothing is fired then.
		synchronized (lockStubs) {
			stub = discoveredStubs.get(url);
			discoveredStubs.remove(url);
			removeActiveStub(stub);
		}
	}

	protected void onServiceResolved(final ServiceEvent event) {
		ServiceInfo info = event.getInfo();
		if (info == null) {
			return;
		}
		// check this service
		RemotePkcs7Device remoteDevice = discoverRemoteDevice(info);
		if (remoteDevice != null) {
			// A matching resolved service is probed immediately instead of waiting for the next
			// scan.
			checkStub(remoteDevice);
		}
	}

	protected boolean removeActiveStub(final RemotePkcs7Device stub) {
		synchronized (lockStubs) {
			// Returns whether the stub was active; only a real removal logs and fires an event
			// with the stub as old value and null as new value.
			boolean changed = activeStubs.remove(stub);
			if (changed) {
				Log.log(Level.INFO, "active stub " + stub.getId()
						+ " removed");
				triggerEvent(new AttributeChangedEvent(this, "devices",
						stub, null));
				return true;
			}
			return false;
		}
	}

	public boolean removeDefinedStub(final RemotePkcs7Device stub) {
		// Removes only from the defined list; an active stub stays active and is still rechecked
		// each scan through activeStubs until a check fails.
		return definedStubs.remove(stub);
	}

	@Override
	protected void removeNotificationDependencies() {
		stop();
		super.removeNotificationDependencies();
	}

	public void setExpireType(String expireType) {
		this.expireType = expireType;
	}

	public void setExpireValue(String expireValue) {
		this.expireValue = expireValue;
	}

	public void setLocalhost(final boolean localhost) {
		this.localhost = localhost;
	}

	public void setScanDelay(final long scanDelay) {
		this.scanDelay = scanDelay;
	}

	public void setSession(String session) {
		this.session = session;
	}

	public void setSsl(final boolean ssl) {
		this.ssl = ssl;
	}

	public void setTruststoreLocator(ILocator truststoreLocator) {
		this.truststoreLocator = truststoreLocator;
	}

	public void setTruststorePassword(char[] truststorePassword) {
		this.truststorePassword = truststorePassword;
	}

	public void setZeroconf(final boolean zeroconf) {
		this.zeroconf = zeroconf;
	}

	public void setZeroconfService(final String zeroconfService) {
		this.zeroconfService = zeroconfService;
	}

	public void setZeroconfType(final String zeroconfType) {
		this.zeroconfType = zeroconfType;
	}

	protected void start() {
		// One daemon thread means scans never overlap and do not keep the JVM alive; the initial
		// delay of 0 makes the first scan run immediately.
		scheduler = new ScheduledThreadPoolExecutor(1, new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread thread = new Thread(r, "RemoteDevice scanner");
				thread.setDaemon(true);
				return thread;
			}
		});
		scanFuture = scheduler.scheduleWithFixedDelay(scanDeviceCommand, 0,
				getScanDelay(), TimeUnit.MILLISECONDS);
		if (isZeroconf()) {
			try {
				InetAddress addr;
				if (isLocalhost()) {
					// getByName(null) returns the loopback address.
					addr = InetAddress.getByName(null);
				} else {
					addr = InetAddress.getLocalHost();
				}
				String key = addr.toString();
				// The JmDNS instance is shared per address string: the factory creates it on first
				// acquire and the consumer closes it on final release. A creation failure only
				// logs, and scanning of defined stubs continues.
				jmdnsHolder = ReferenceCounted
						.get(
								JmDNS.class,
								key,
								OnError.rethrow(() -> {
									return JmDNS.create(addr, key);
								}),
								OnError.rethrowConsumer((dns) -> {
									dns.close();
								}));
				jmdnsHolder.acquire();
				jmdnsHolder.get().addServiceListener(getZeroconfType(),
						listenService);
			} catch (IOException e) {
				Log.log(Level.WARN,
						"RemoteDeviceProvider can't create Zeroconf",
						new Object[] { e });
			}
		}
	}

	protected void stop() {
		if (scanFuture != null) {
			// Cancels with interruption, removes the listener before releasing the shared JmDNS,
			// and drops discovered stubs so a later start rediscovers them; defined and active
			// stubs are kept.
			scanFuture.cancel(true);
		}
		if (jmdnsHolder != null) {
			jmdnsHolder.get().removeServiceListener(getZeroconfType(),
					listenService);
			jmdnsHolder.release(null);
			synchronized (lockStubs) {
				discoveredStubs.clear();
			}
			jmdnsHolder = null;
		}
		if (scheduler != null) {
			scheduler.shutdownNow();
			scheduler = null;
		}
	}

	@Override
	protected void updateDevices() {
		super.updateDevices();
		// Rebuilds the device list from a snapshot of activeStubs taken under lockStubs, so
		// concurrent checks cannot change it during registration.
		basicClearDevices();
		List<RemotePkcs7Device> stubs;
		synchronized (lockStubs) {
			stubs = new ArrayList<RemotePkcs7Device>(activeStubs);
		}
		for (RemotePkcs7Device device : stubs) {
			basicRegisterDevice(device);
		}
	}
}
