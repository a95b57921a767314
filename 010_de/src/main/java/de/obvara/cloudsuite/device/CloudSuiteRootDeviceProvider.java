/*
 * Wraps the devices of a delegate provider in CloudSuiteDevice objects and decides which of them
 * are listed. When a session device was found at construction and an application class is set,
 * listDevices returns only that application's device. Otherwise the inherited listing runs, with
 * hookAcceptDevice filtering by provider id and type and hookConvertDevice wrapping each device.
 * Wrappers are tied to their source objects under ATTR_WRAPPER, and device wrappers are also kept
 * in created so that dispose can tear them down.
 */
package de.obvara.cloudsuite.device;

import de.obvara.security.app.ISecurityApplication;
import de.obvara.security.device.DeviceTools;
import de.obvara.security.device.ICredential;
import de.obvara.security.device.ICredentialFilter;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.IDeviceFilter;
import de.obvara.security.device.IDeviceProvider;
import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.IPrincipalFilter;
import de.obvara.security.device.IX509Principal;
import de.obvara.security.device.common.FirewallDeviceProvider;
import de.obvara.security.device.session.device.GenericSessionDevice;
import de.obvara.security.device.session.device.GenericSessionDeviceProvider;
import de.obvara.security.device.software.device.SoftwareDevice;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.attribute.AttributeTools;
import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.collection.SingleObjectIterator;
import de.obvara.tools.component.IDisposable;
import de.obvara.tools.functor.Args;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.string.Converter;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.function.Supplier;

/**
 * A device provider providing the root devices of the Application.
 * 
 * Devices of the delegate provider are filtered by the include/exclude lists
 * of provider ids; session and software devices are never accepted.
 * 
 * If a session device is available and holds an application of the configured
 * {@link ISecurityApplication} class, only the device of that application is
 * listed.
 * 
 */
public class CloudSuiteRootDeviceProvider extends
		FirewallDeviceProvider<IDevice, CloudSuiteDevice> implements
		IDisposable {

	/**
	 * Key under which each wrapper is attached to the object it wraps; detachFrom removes it
	 * again.
	 */
	private final Object ATTR_WRAPPER = new Attribute("wrapperCloudSuite");

	private Supplier<IPrincipalFilter> staticPrincipalFilterSupplier;

	private Supplier<ICredentialFilter> staticCredentialFilterSupplier;

	private Set<String> excludes;

	private Set<String> includes;

	/**
	 * Device wrappers built by createDevice, which dispose disposes and then clears; credential,
	 * principal and provider wrappers are not tracked here.
	 */
	private final Set<IDisposable> created = new HashSet<IDisposable>();

	/**
	 * Read by hookAcceptDevice and listDevices, which accept and list nothing once it is set;
	 * volatile so that other threads see the change.
	 */
	private volatile boolean disposed = false;

	private final GenericSessionDevice sessionDevice;

	private Class<? extends ISecurityApplication> securityApplicationClass;

	/**
	 * Create an instance.
	 * 
	 * @param delegate
	 * @param withSessionDevice
	 *            True, if the device of the "session" device provider is used.
	 */
	public CloudSuiteRootDeviceProvider(IDeviceProvider<?> delegate,
			boolean withSessionDevice) {
		super(delegate);
		// Keeps the first device of the provider registered as "session". If withSessionDevice is
		// false, the lookup throws ObjectCreationException or no device is listed, sessionDevice
		// stays null and listDevices always takes the inherited path.
		GenericSessionDevice sessionDevice = null;
		try {
			if (withSessionDevice) {
				GenericSessionDeviceProvider sessionDeviceProvider = (GenericSessionDeviceProvider) DeviceTools
						.toDeviceProvider("session");
				if (sessionDeviceProvider != null) {
					Iterator<?> sessionDevices = sessionDeviceProvider
							.listDevices(null);
					if (sessionDevices.hasNext()) {
						sessionDevice = (GenericSessionDevice) sessionDevices.next();
					}
				}
			}
		} catch (ObjectCreationException e) {
		}
		this.sessionDevice = sessionDevice;
	}

	/**
	 * Creates the set on first use; after setExcludes(Set) it adds to the caller's own set,
	 * because that set is stored as is.
	 */
	public void addExclude(String exclude) {
		if (excludes == null) {
			excludes = new HashSet<String>();
		}
		excludes.add(exclude);
	}

	public void addInclude(String include) {
		if (includes == null) {
			includes = new HashSet<String>();
		}
		includes.add(include);
	}

	protected CloudSuiteCredential createCredential(CloudSuiteDevice device,
			ICredential credential) {
		// getMapped ties the wrapper to the credential under ATTR_WRAPPER; the lambda only builds
		// a new wrapper.
		return AttributeTools
				.getMapped(
						credential,
						ATTR_WRAPPER,
						key -> {
							return new CloudSuiteCredential(this, device, credential);
						});
	}

	protected CloudSuiteDevice createDevice(IDevice device) {
		// A new wrapper is refreshed before it is registered in created and returned, so dispose
		// will reach it. Its provider is wrapped through createDeviceProvider under the same key.
		return AttributeTools.getMapped(device, ATTR_WRAPPER, key -> {
			CloudSuiteDeviceProvider providerWrapper = createDeviceProvider(device
					.getDeviceProvider());
			CloudSuiteDevice deviceWrapper = new CloudSuiteDevice(this,
					providerWrapper, device);
			deviceWrapper.refresh();
			created.add(deviceWrapper);
			return deviceWrapper;
		});
	}

	protected CloudSuiteDeviceProvider createDeviceProvider(
			IDeviceProvider provider) {
		return AttributeTools.getMapped(provider, ATTR_WRAPPER, key -> {
			return new CloudSuiteDeviceProvider(this, provider);
		});
	}

	protected CloudSuitePrincipal createPrincipal(CloudSuiteDevice device,
			IPrincipal principal) {
		// The principal is cast to IX509Principal, so any other principal type makes this throw
		// ClassCastException.
		return AttributeTools.getMapped(principal, ATTR_WRAPPER, key -> {
			return new CloudSuitePrincipal(this, device,
					(IX509Principal) principal);
		});
	}

	protected void detachFrom(IAttributeSupport object) {
		object.removeAttribute(ATTR_WRAPPER);
	}

	@Override
	public void dispose() {
		// The flag is set first, so listings made during teardown return nothing; then the
		// inherited teardown runs, then each tracked device wrapper is disposed.
		disposed = true;
		super.dispose();
		for (IDisposable disposable : created) {
			disposable.dispose();
		}
		created.clear();
	}

	public Set<String> getExcludes() {
		return excludes;
	}

	public Set<String> getIncludes() {
		return includes;
	}

	public Class<? extends ISecurityApplication> getSecurityApplicationClass() {
		return securityApplicationClass;
	}

	public GenericSessionDevice getSessionDevice() {
		return sessionDevice;
	}

	public ICredentialFilter getStaticCredentialFilter() {
		// The supplier is called on every request, so each call may return a different filter; the
		// result is null when no supplier is set.
		return staticCredentialFilterSupplier == null ? null
				: staticCredentialFilterSupplier.get();
	}

	public Supplier<ICredentialFilter> getStaticCredentialFilterSupplier() {
		return staticCredentialFilterSupplier;
	}

	public IPrincipalFilter getStaticPrincipalFilter() {
		return staticPrincipalFilterSupplier == null ? null
				: staticPrincipalFilterSupplier.get();
	}

	public Supplier<IPrincipalFilter> getStaticPrincipalFilterSupplier() {
		return staticPrincipalFilterSupplier;
	}

	@Override
	protected boolean hookAcceptDevice(IDevice device) {
		// Order settles conflicts: a disposed provider rejects everything, and an included
		// provider id wins over excludes and over the session and software checks. Example: with
		// includes {a} and excludes {a}, a device from provider a is accepted.
		if (isDisposed()) {
			return false;
		}
		if (includes != null
				&& includes.contains(device.getDeviceProvider().getId())) {
			return true;
		}
		if (excludes != null
				&& excludes.contains(device.getDeviceProvider().getId())) {
			return false;
		}
		if (device instanceof GenericSessionDevice) {
			return false;
		}
		if (device instanceof SoftwareDevice) {
			return false;
		}
		return super.hookAcceptDevice(device);
	}

	@Override
	protected CloudSuiteDevice hookConvertDevice(
			IDevice device) {
		return createDevice(device);
	}

	public boolean isDisposed() {
		return disposed;
	}

	@Override
	public Iterator<CloudSuiteDevice> listDevices(IDeviceFilter filter) {
		// Once disposed, nothing is listed and no wrappers are created.
		if (isDisposed()) {
			return Collections.emptyIterator();
		}
		try {
			// The shortcut needs both the session device and the application class, and the filter
			// is not applied to the single device it returns.
			if (getSessionDevice() != null
					&& getSecurityApplicationClass() != null) {
				String className = getSecurityApplicationClass().getName();
				ISecurityApplication application = getSessionDevice()
						.lookupApplication(
								className,
								Args.create());
				if (application != null) {
					return new SingleObjectIterator<CloudSuiteDevice>(
							createDevice(application.getDevice()));
				}
			}
		} catch (ObjectCreationException e) {
		}
		// Reached when the shortcut does not apply, no application is found, or the lookup throws
		// ObjectCreationException, which is swallowed.
		return super.listDevices(filter);
	}

	public void refresh() {
		// Refreshes each currently listed wrapper, then fires one "devices" change event with no
		// old or new value.
		listDevices(null).forEachRemaining(device -> {
			device.refresh();
		});
		triggerChange();
	}

	public void setExcludes(Set<String> excludes) {
		this.excludes = excludes;
	}

	public void setExcludes(String excludes) {
		// Replaces the whole set, dropping entries added earlier through addExclude;
		// Converter.asList turns the string into the entries.
		setExcludes(new HashSet<String>(Converter.asList(excludes)));
	}

	public void setIncludes(Set<String> includes) {
		this.includes = includes;
	}

	public void setIncludes(String includes) {
		setIncludes(new HashSet<String>(Converter.asList(includes)));
	}

	/**
	 * Provide the {@link ISecurityApplication} class we try to find in the
	 * session device.
	 * 
	 * @param securityApplicationClass
	 */
	public void setSecurityApplicationClass(
			Class<? extends ISecurityApplication> securityApplicationClass) {
		this.securityApplicationClass = securityApplicationClass;
	}

	/**
	 * Set a "static" {@link ICredentialFilter} supplier.
	 * 
	 * @param staticCredentialFilterSupplier
	 */
	public void setStaticCredentialFilterSupplier(
			Supplier<ICredentialFilter> staticCredentialFilterSupplier) {
		this.staticCredentialFilterSupplier = staticCredentialFilterSupplier;
	}

	/**
	 * Set a "static" {@link IPrincipalFilter} supplier.
	 * 
	 * @param staticPrincipalFilterSupplier
	 */
	public void setStaticPrincipalFilterSupplier(
			Supplier<IPrincipalFilter> staticPrincipalFilterSupplier) {
		this.staticPrincipalFilterSupplier = staticPrincipalFilterSupplier;
	}

	public void triggerChange() {
		getEventDispatcher().triggerChanged("devices", null, null);
	}
}
