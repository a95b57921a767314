/*
 * Keeps track of remote device provider endpoints reached over HTTP RPC and exposes the devices
 * and application descriptors of those that currently answer. Endpoints come from static
 * configuration ("device" elements or addDefinedStub) and from zeroconf discovery through JmDNS;
 * discovered ones are cached by URL. start() schedules a repeating scan that passes every defined,
 * discovered and active stub to checkStub, which moves it into or out of activeStubs and fires a
 * "devices" attribute change event. JmDNS listener callbacks turn resolved service info into a
 * URL, create or reuse the matching stub and check it at once. activeStubs and discoveredStubs are
 * read and changed under lockStubs, connection checks run one at a time under lockCheck, and
 * stop() undoes what start() set up.
 */
package de.obvara.security.device.remote.device;

import de.obvara.security.app.ISecurityApplicationDescriptor;
import de.obvara.security.device.DeviceProviderRegistry;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.IDeviceFilter;
import de.obvara.security.device.common.AbstractDeviceProvider;
import de.obvara.tools.collection.IterableTools;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.component.ReferenceCounted;
import de.obvara.tools.concurrent.ThreadTools;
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
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;
import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;

/**
 * A provider of remote devices, accessed via {@link RemoteDeviceProviderStub}
 * instances
 * 
 */
public class RemoteDeviceProvider extends
		AbstractDeviceProvider<RemoteDeviceStub> {
	private static final ILogger Log = PACKAGE.Log;

	public static final String TYPE_REMOTE = "remote";

	/**
	 * Single-thread daemon executor that start() creates and stop() shuts down and clears.
	 */
	private ScheduledExecutorService scheduler;

	/**
	 * Stubs from configuration; a failed check leaves them here, so each scan tries them again.
	 */
	private final List<RemoteDeviceProviderStub> definedStubs = new ArrayList<RemoteDeviceProviderStub>();

	/**
	 * Handed to every stub, which sends it as the session id on its remote calls when it is not
	 * empty.
	 */
	private String session;

	private final Runnable scanDeviceCommand = new Runnable() {
		@Override
		public void run() {
			onScanDevice();
		}
	};

	/**
	 * Stubs whose latest connection check succeeded; these are the only stubs queried by both list
	 * methods.
	 */
	private final Set<RemoteDeviceProviderStub> activeStubs = new HashSet<RemoteDeviceProviderStub>();

	private ScheduledFuture scanFuture;

	/**
	 * Milliseconds between the end of one scan and the start of the next (fixed delay, not fixed
	 * rate).
	 */
	private long scanDelay = 5 * 1000;

	/**
	 * Obtained from ReferenceCounted under the bind address key in start(); acquired there and
	 * released in stop() or by a later start().
	 */
	private ReferenceCounted<JmDNS> jmdnsHolder;

	private boolean zeroconf = true;

	/**
	 * DNS-SD service type that the listener subscribes to and that resolution requests use.
	 */
	private String zeroconfType = "_httprpc._tcp.local.";

	/**
	 * Must equal a service's "service" TXT property, or discovery ignores that service.
	 */
	private String zeroconfService = "de.obvara.security.service.device.RemoteDeviceService";

	private String expireType;

	private String expireValue;

	/**
	 * Set only by configure, and only when the configured truststore location exists; each stub
	 * created afterwards gets it.
	 */
	private ILocator truststoreLocator;

	private char[] truststorePassword;

	/**
	 * Listen for changes in the zeroconf services
	 * 
	 */
	private final ServiceListener listenService = new ServiceListener() {
		@Override
		public void serviceAdded(ServiceEvent event) {
			onServiceAdded(event);
		}

		@Override
		public void serviceRemoved(ServiceEvent event) {
			onServiceRemoved(event);
		}

		@Override
		public void serviceResolved(ServiceEvent event) {
			onServiceResolved(event);
		}
	};

	/** Remote stubs discovered via zeroconf, keyed by their url */
	private final Map<String, RemoteDeviceProviderStub> discoveredStubs = new HashMap<String, RemoteDeviceProviderStub>();

	/**
	 * Chooses the JmDNS bind address: the loopback address when true, the local host address when
	 * false.
	 */
	private boolean localhost = true;

	/**
	 * Kept separate from lockStubs so a slow network check does not block listing or discovery;
	 * checkStub takes lockStubs only briefly, inside add or remove.
	 */
	private final Object lockCheck = new Object();

	private final Object lockStubs = new Object();

	/**
	 * Protocol default for zeroconf URLs whose TXT data carries no "ssl" value.
	 */
	private boolean ssl = false;

	/**
	 * Create an instance of {@link RemoteDeviceProvider}
	 * 
	 */
	public RemoteDeviceProvider() {
		super();
	}

	/**
	 * Add a discovered or otherwise known {@link RemoteDeviceProviderStub}.
	 * 
	 * If the remote device is not already contained, add it as an active remote
	 * device
	 * 
	 * @param stub
	 * 
	 */
	protected void addActiveStub(RemoteDeviceProviderStub stub) {
		synchronized (lockStubs) {
			// Adding a stub that is already active changes nothing and fires no event.
			if (!activeStubs.contains(stub)) {
				Log.log(Level.INFO, "active stub " + stub.getId() + " added");
				activeStubs.add(stub);
				// The event's old value is null and its new value is the added stub;
				// removeActiveStub fires the reverse.
				triggerEvent(new AttributeChangedEvent<RemoteDeviceProvider, RemoteDeviceProviderStub>(
						this, "devices", null, stub));
			}
		}
	}

	/**
	 * Add a {@link RemoteDeviceProviderStub} that has been defined via static
	 * configuration. Defined stubs will survive temporary issues like network
	 * problems and are checked again until explicitly removed.
	 * 
	 * @param stub
	 */
	public void addDefinedStub(RemoteDeviceProviderStub stub) {
		definedStubs.add(stub);
		// The immediate check lets a reachable stub become active before the first scheduled scan.
		checkStub(stub);
	}

	@Override
	protected void addNotificationDependencies() {
		super.addNotificationDependencies();
		// Scanning and discovery start only after the superclass has set up its dependencies;
		// removeNotificationDependencies stops them first, in reverse order.
		start();
	}

	/**
	 * Check if the {@link RemoteDeviceProviderStub} supplied can be reached and
	 * is operational. If it is, add it to the {@link #activeStubs} otherwise
	 * remove it.
	 * 
	 * Checks are performed one at a time.
	 * 
	 * @param stub
	 */
	protected void checkStub(RemoteDeviceProviderStub stub) {
		synchronized (lockCheck) {
			try {
				stub.checkConnection();
				addActiveStub(stub);
			} catch (IOException e) {
				Log.log(Level.DEBUG,
						"stub check negative - " + e.getMessage());
				removeActiveStub(stub);
			}
		}
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		super.configure(element);
		// Every option falls back to its current value, so an absent attribute keeps the default
		// or an earlier setting.
		setLocalhost(ElementTools.getBoolean(element, "localhost",
				isLocalhost()));
		setSsl(ElementTools.getBoolean(element, "ssl", isSsl()));
		setZeroconf(ElementTools.getBoolean(element, "zeroconf", isZeroconf()));
		setZeroconfType(ElementTools.getString(element, "zeroconfType",
				getZeroconfType()));
		setZeroconfService(ElementTools.getString(element, "zeroconfService",
				getZeroconfService()));
		setScanDelay(ElementTools.getLong(element, "scanDelay", getScanDelay()));
		setSession(ElementTools.getString(element, "session", getSession()));
		setExpireType(ElementTools.getString(element, "expireType",
				getExpireType()));
		setExpireValue(ElementTools.getString(element, "expireValue",
				getExpireValue()));
		//
		String sTruststore = ElementTools.getString(element, "truststore",
				null);
		try {
			// A truststore whose location cannot be found is skipped without error; the password
			// is read only when the truststore is used.
			if (!StringTools.isEmpty(sTruststore)) {
				ILocator locator = LocatorFactory.get().createLocator(
						sTruststore);
				if (locator != null && locator.exists()) {
					setTruststoreLocator(locator);
					setTruststorePassword(ElementTools.getCharArray(element,
							"truststorePassword", null));
				}
			}
		} catch (IOException e) {
			// IOException from creating or probing the locator aborts configuration.
			throw new ConfigurationException(e);
		}

		Iterator<IElement> iter = element.elementIterator("device");
		// Defined stubs are replaced only when at least one "device" element is present. Cleared
		// stubs that are already active stay in activeStubs.
		if (iter.hasNext()) {
			synchronized (this) {
				definedStubs.clear();
			}
		}
		while (iter.hasNext()) {
			IElement next = iter.next();
			try {
				RemoteDeviceProviderStub stub = createStub(next);
				// An element without a "url" yields null and adds nothing; each stub that is
				// created is checked right away through addDefinedStub.
				if (stub != null) {
					addDefinedStub(stub);
				}
			} catch (ObjectCreationException e) {
				throw new ConfigurationException(e);
			}
		}
	}

	/**
	 * Builds a stub from an element's "url", "connectionTimeout" (default 30000 ms) and
	 * "socketTimeout" (default 180000 ms). It returns null for an empty or missing url, and wraps
	 * a malformed URL in ObjectCreationException.
	 */
	public RemoteDeviceProviderStub createStub(IElement element)
			throws ObjectCreationException {
		String sUrl = ElementTools.getString(element, "url", null);
		if (StringTools.isEmpty(sUrl)) {
			return null;
		}
		int connectionTimeout = ElementTools.getInt(element,
				"connectionTimeout", 30000);
		int socketTimeout = ElementTools.getInt(element, "socketTimeout",
				180000);
		//
		try {
			HttpRemoteContext remoteContext = new HttpRemoteContext();
			remoteContext.setConnectionTimeout(connectionTimeout);
			remoteContext.setSocketTimeout(socketTimeout);
			// Host name verification is always on, and the remote side is asked to create a
			// session.
			remoteContext.setSslHostVerification(true);
			remoteContext.setCreateSession(true);
			if (getTruststoreLocator() != null) {
				remoteContext.setTrustStoreLocator(getTruststoreLocator());
				remoteContext
						.setTrustStorePassword(getTruststorePassword());
			}
			HttpRemoteObject httpRemote = new HttpRemoteObject(remoteContext,
					sUrl);
			Log.log(Level.DEBUG, "created remote device stub to " + sUrl);
			// Each call yields a new stub with a fresh id, so callers that need one stub per URL
			// must cache it, as discoverRemoteDevice does.
			RemoteDeviceProviderStub remoteDevice = new RemoteDeviceProviderStub(
					this, httpRemote);
			return remoteDevice;
		} catch (MalformedURLException e) {
			throw new ObjectCreationException(e);
		}
	}

	/**
	 * Returns null when no URL can be built or the service property does not match
	 * zeroconfService; otherwise it returns the cached stub for the URL, creating it on first
	 * sight.
	 */
	protected RemoteDeviceProviderStub discoverRemoteDevice(ServiceInfo info) {
		String url = getZeroconfUrl(info);
		if (url == null) {
			// no usable info from zeroconf
			return null;
		}
		Map<String, String> properties = getZeroconfProperties(info);
		String service = properties.get("service");
		if ((service == null)
				|| (!service.equals(getZeroconfService()))) {
			return null;
		}
		// Lookup and creation happen under one lock, so concurrent resolutions of the same URL
		// share one stub.
		synchronized (lockStubs) {
			RemoteDeviceProviderStub stub = discoveredStubs.get(url);
			if (stub == null) {
				try {
					IElement stubConfig = ElementFactory.get().createElement(
							"root");
					stubConfig.setAttributeValue("url", url);
					stub = createStub(stubConfig);
					discoveredStubs.put(url, stub);
				} catch (ObjectCreationException e) {
					// ignored, no stub for this url
				}
			}
			return stub;
		}
	}

	public String getExpireType() {
		return expireType;
	}

	public String getExpireValue() {
		return expireValue;
	}

	protected String getRemoteDeviceProtocol(boolean ssl) {
		return ssl ? "https" : "http";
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

	/**
	 * Copies every TXT property name and its string value into a new map.
	 */
	protected Map<String, String> getZeroconfProperties(ServiceInfo info) {
		Map<String, String> result = new HashMap<String, String>();
		for (Enumeration<String> en = info.getPropertyNames(); en
				.hasMoreElements();) {
			String next = en.nextElement();
			result.put(next, info.getPropertyString(next));
		}
		return result;
	}

	public String getZeroconfService() {
		return zeroconfService;
	}

	public String getZeroconfType() {
		return zeroconfType;
	}

	protected String getZeroconfUrl(ServiceInfo info) {
		InetAddress[] addresses = info.getInetAddresses();
		// access the TXT record
		info.hasData();
		if (addresses == null || addresses.length == 0) {
			// no address resolved
			return null;
		}
		// Only the first address is used, and getHostName may do a reverse lookup.
		String host = addresses[0].getHostName();
		int port = info.getPort();
		if (port <= 0) {
			return null;
		}
		String path = info.getPropertyString("path");
		path = URLTools.withLeadingSeparator(path);
		// did zeroconf data return ssl information. if unspecified we use the
		// provider default
		String value = info.getPropertyString("ssl");
		String protocol;
		if (StringTools.isEmpty(value)) {
			protocol = getRemoteDeviceProtocol(isSsl());
		} else {
			// Boolean.parseBoolean is true only for "true" in any case, so a value such as "yes"
			// or "1" selects http.
			protocol = getRemoteDeviceProtocol(Boolean.parseBoolean(value));
		}
		String url = protocol + "://" + host + ":" + port + path;
		return url;
	}

	@PostConstruct
	public void init() throws ObjectCreationException {
		// Registers the provider with the global registry once it has been constructed and
		// injected.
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

	public Iterator<RemoteDeviceStub> listDevices(IDeviceFilter filter) {
		List<RemoteDeviceStub> devices = new ArrayList<RemoteDeviceStub>();
		List<RemoteDeviceProviderStub> stubs;
		synchronized (lockStubs) {
			// Works on a snapshot so the remote calls run without holding lockStubs.
			stubs = new ArrayList<RemoteDeviceProviderStub>(activeStubs);
		}
		for (RemoteDeviceProviderStub next : stubs) {
			try {
				// A failing stub is logged and left out, while the other stubs still contribute
				// their devices.
				listDevices(devices, next);
			} catch (Exception e) {
				// no unstable devices in list
				Log.log(Level.INFO, "device stub " + next.getLabel()
						+ " failed (" + e.getLocalizedMessage() + "'");
			}
		}
		return devices.iterator();
	}

	protected void listDevices(List<RemoteDeviceStub> result,
			RemoteDeviceProviderStub provider) {
		// Asks the stub for all of its devices (null filter) and casts each one to
		// RemoteDeviceStub.
		for (IDevice device : IterableTools.in(provider.listDevices(null))) {
			result.add((RemoteDeviceStub) device);
		}
	}

	public Iterator<ISecurityApplicationDescriptor> listSecurityApplicationDescriptors() {
		List<ISecurityApplicationDescriptor> result = new ArrayList<ISecurityApplicationDescriptor>();
		List<RemoteDeviceProviderStub> stubs;
		synchronized (lockStubs) {
			// Same snapshot approach as listDevices, but with no per-stub catch, so an exception
			// from one stub ends the whole listing.
			stubs = new ArrayList<RemoteDeviceProviderStub>(activeStubs);
		}
		for (RemoteDeviceProviderStub next : stubs) {
			for (ISecurityApplicationDescriptor desc : IterableTools
					.in(next.listSecurityApplicationDescriptors())) {
				result.add(desc);
			}
		}
		return result.iterator();
	}

	protected void onScanDevice() {
		try {
			Set<RemoteDeviceProviderStub> stubs = null;
			synchronized (lockStubs) {
				// The union is a set, so a stub held in several collections is checked only once
				// per pass.
				stubs = new HashSet<RemoteDeviceProviderStub>(definedStubs);
				stubs.addAll(discoveredStubs.values());
				stubs.addAll(activeStubs);
			}
			// scan outside sync
			for (RemoteDeviceProviderStub repository : stubs) {
				checkStub(repository);
			}
		} catch (Exception e) {
			// Catching everything keeps the periodic task alive, because a run that throws stops
			// all later runs of a fixed-delay schedule.
			Log.log(Level.WARN, "RemoteDeviceRepository scanning error", e);
		}
	}

	protected void onServiceAdded(ServiceEvent event) {
		JmDNS jmDNS = event.getDNS();
		// An added event carries no resolved details; this request causes a later resolved event,
		// which onServiceResolved handles.
		jmDNS.requestServiceInfo(getZeroconfType(), event.getName());
	}

	protected void onServiceRemoved(ServiceEvent event) {
		RemoteDeviceProviderStub stub = null;
		ServiceInfo info = event.getInfo();
		if (info == null) {
			return;
		}
		// The stub is found by rebuilding its URL from the removed info, so info without an
		// address or port removes nothing.
		String url = getZeroconfUrl(info);
		if (url == null) {
			return;
		}
		synchronized (lockStubs) {
			stub = discoveredStubs.get(url);
			discoveredStubs.remove(url);
			removeActiveStub(stub);
		}
	}

	protected void onServiceResolved(ServiceEvent event) {
		ServiceInfo info = event.getInfo();
		if (info == null) {
			return;
		}
		RemoteDeviceProviderStub stub = discoverRemoteDevice(info);
		if (stub != null) {
			// A newly resolved stub is checked at once rather than waiting for the next scan.
			checkStub(stub);
		}
	}

	/**
	 * Returns whether the stub was active. The event is fired only when the stub was actually
	 * removed.
	 */
	protected boolean removeActiveStub(RemoteDeviceProviderStub stub) {
		synchronized (lockStubs) {
			if (activeStubs.remove(stub)) {
				Log.log(Level.INFO, "active stub " + stub.getId() + " removed");
				triggerEvent(new AttributeChangedEvent<RemoteDeviceProvider, RemoteDeviceProviderStub>(
						this, "devices", stub, null));
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Remove a {@link RemoteDeviceProviderStub} that has been defined via
	 * static configuration. Since it will be rechecked every once in a while
	 * and may get and operational stub, you can't use it to remove an
	 * operational RemoteDeviceStub.
	 * 
	 * @param stub
	 */
	public boolean removeDefinedStub(RemoteDeviceProviderStub stub) {
		// Only forgets the configuration entry; a stub that is still active stays in activeStubs
		// and keeps being rechecked by the scan.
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

	public void setLocalhost(boolean localhost) {
		this.localhost = localhost;
	}

	public void setScanDelay(long scanDelay) {
		this.scanDelay = scanDelay;
	}

	public void setSession(String session) {
		this.session = session;
	}

	public void setSsl(boolean ssl) {
		this.ssl = ssl;
	}

	public void setTruststoreLocator(ILocator truststoreLocator) {
		this.truststoreLocator = truststoreLocator;
	}

	public void setTruststorePassword(char[] truststorePassword) {
		this.truststorePassword = truststorePassword;
	}

	public void setZeroconf(boolean zeroconf) {
		this.zeroconf = zeroconf;
	}

	public void setZeroconfService(String zeroconfService) {
		this.zeroconfService = zeroconfService;
	}

	public void setZeroconfType(String zeroconfType) {
		this.zeroconfType = zeroconfType;
	}

	protected void start() {
		scheduler = new ScheduledThreadPoolExecutor(1,
				ThreadTools.newThreadFactoryDaemon("RemoteDevice scanner"));
		// An initial delay of zero runs the first scan immediately.
		scanFuture = scheduler.scheduleWithFixedDelay(scanDeviceCommand, 0,
				getScanDelay(), TimeUnit.MILLISECONDS);
		if (jmdnsHolder != null) {
			// Releases the holder left by an earlier start before acquiring a new one.
			try {
				jmdnsHolder.release(null);
			} catch (Exception e) {
				// ignore
			}
		}
		if (isZeroconf()) {
			try {
				InetAddress bindAddress;
				if (isLocalhost()) {
					// getByName(null) yields the loopback address.
					bindAddress = InetAddress.getByName(null);
				} else {
					bindAddress = InetAddress.getLocalHost();
				}
				// The same string both names the JmDNS instance and keys the ReferenceCounted
				// entry.
				String jmdsnKey = bindAddress.toString();
				jmdnsHolder = ReferenceCounted.get(//
						JmDNS.class, //
						jmdsnKey, //
						OnError.rethrow(() -> JmDNS.create(bindAddress,
								jmdsnKey)), //
						OnError.rethrowConsumer(jmdns -> jmdns.close()));
				// This acquire is balanced by the release in stop() or in the next start().
				jmdnsHolder.acquire();
				jmdnsHolder.get().addServiceListener(getZeroconfType(),
						listenService);
			} catch (IOException e) {
				Log.log(Level.WARN,
						"RemoteDeviceProvider can't create Zeroconf", e);
			}
		}
	}

	protected void stop() {
		if (scanFuture != null) {
			// Interrupts a scan that is in progress.
			scanFuture.cancel(true);
		}
		//
		if (this.jmdnsHolder != null) {
			// A local copy is needed because the field is set to null before the shutdown thread
			// runs.
			ReferenceCounted<JmDNS> jmdnsHolderLambda = this.jmdnsHolder;
			// remove the listener and release JmDNS in a separate thread
			ThreadTools.newThread(() -> {
				jmdnsHolderLambda.get().removeServiceListener(getZeroconfType(),
						listenService);
				jmdnsHolderLambda.release(null);
			}, "zeroconf shutdown").start();
			this.jmdnsHolder = null;
			// cleanup discovered stubs
			synchronized (lockStubs) {
				for (RemoteDeviceProviderStub stub : discoveredStubs.values()) {
					removeActiveStub(stub);
				}
				discoveredStubs.clear();
			}
		}
		//
		if (scheduler != null) {
			// Interrupts a running scan and discards the executor, so a later start() builds a new
			// one.
			scheduler.shutdownNow();
			scheduler = null;
		}
	}

}
