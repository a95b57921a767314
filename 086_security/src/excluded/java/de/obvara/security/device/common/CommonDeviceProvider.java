/*
 * Keeps a registry of devices and builds them in two ways. createDevice makes or reuses a device
 * from subclass-defined DeviceParams. createInstance serves as an IFactory: it looks up a device
 * by the "id" argument, or else creates, initializes, configures and registers a new one.
 * registerDevice, unregisterDevice and listDevices touch the devices list under the provider's
 * lock, and each registration change fires a "devices" AttributeChangedEvent. configure feeds both
 * the PresentationMixin behind label, description, icon and tip and the priority.
 */
package de.obvara.security.device.common;

import de.obvara.security.app.ISecurityApplicationDescriptor;
import de.obvara.security.device.DeviceTools;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.IDeviceFilter;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.component.IContextSupport;
import de.obvara.tools.component.IInitializeable;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.license.LicenseProduct;
import de.obvara.tools.presentation.IPresentationSupport;
import de.obvara.tools.presentation.PresentationMixin;
import de.obvara.tools.reflect.IClassLoaderAccess;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.reflect.ObjectTools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.annotation.PostConstruct;

/**
 * Base class for the common implementation of device providers.
 */
public abstract class CommonDeviceProvider<T extends CommonDevice<?>, P extends CommonDeviceProvider.DeviceParams>
		extends AbstractDeviceProvider<T> implements IPresentationSupport,
		IFactory<T> {

	static {
		// Runs once when the class is loaded and installs a license product entry under this
		// package's id.
		LicenseProduct lp = new LicenseProduct();
		lp.setId("de.obvara.security.device.common");
		lp.setVersion("7.1.13");
		lp.install();
	}

	/**
	 * Registered devices in registration order; basicRegisterDevice replaces an earlier entry with
	 * the same id instead of adding a second one.
	 */
	private final List<T> devices = new ArrayList<T>();

	private int priority = 0;

	/**
	 * Key under which createDevice caches a created device in its DeviceParams; its monitor also
	 * serializes createDevice.
	 */
	private final Attribute attrDevice = new Attribute("device"); //$NON-NLS-1$

	private final PresentationMixin presentation = new PresentationMixin(this);

	/**
	 * Monitor used only by createInstance, separate from the attrDevice monitor and the provider's
	 * lock.
	 */
	private final Object lockCreate = new Object();

	private static final String ARG_PRIORITY = "priority"; //$NON-NLS-1$

	public static final String ARG_CONFIGURATION = "configuration"; //$NON-NLS-1$

	public static final String ARG_CONTEXT = "context"; //$NON-NLS-1$

	public static final String ARG_CLASSLOADER = "classLoader"; //$NON-NLS-1$

	/**
	 * Parameter object handed to basicCreateDevice, and as an inner class each instance belongs to
	 * an enclosing provider. The attribute methods here store nothing and return null, so the
	 * device cache in createDevice only takes effect when a subclass keeps attributes.
	 */
	public abstract class DeviceParams implements IAttributeSupport {

		private String id;

		public DeviceParams() {
			//
		}

		public DeviceParams(String id) {
			this.id = id;
		}

		public Object getAttribute(Object key) {
			return null;
		}

		public String getId() {
			return id;
		}

		public Object removeAttribute(Object key) {
			return null;
		}

		public Object setAttribute(Object key, Object value) {
			return null;
		}

		public void setId(String id) {
			this.id = id;
		}

	}

	public CommonDeviceProvider() {
		super();
		setId(getClass().getName());
	}

	public CommonDeviceProvider(String id) {
		super();
		setId(id);
	}

	protected void basicClearDevices() {
		devices.clear();
	}

	/**
	 * Create a new instance of {@link CommonDevice} based on the using device
	 * params.
	 * 
	 * @param deviceParams
	 * 
	 * @return The new device
	 * 
	 * @throws ObjectCreationException
	 */
	protected abstract T basicCreateDevice(P deviceParams)
			throws ObjectCreationException;

	/**
	 * By default the factory refuses to build anything. createInstance can then still return
	 * devices found by id, but it creates new ones only when a subclass overrides this.
	 */
	protected T basicCreateInstance(IArgs args) throws ObjectCreationException {
		throw new ObjectCreationException(
				"can't create new instances with factory " + getClass());
	}

	/**
	 * Configure a new instance of {@link CommonDevice}.
	 * 
	 * @param instance
	 * @param args
	 * 
	 * @throws ObjectCreationException
	 */
	protected void basicCreateInstanceConfig(T instance, IArgs args)
			throws ObjectCreationException {
		// Runs after basicCreateInstanceInit. The device configures itself from the raw args
		// first, then from an IElement configuration, with properties set through the resolved
		// class loader. Only after that do initializeAfterConstruction and its @PostConstruct
		// methods run, so these hooks see the complete configuration.
		try {
			instance.configure(args);
			ClassLoader cl = getClassLoader(args);
			IElement config = getConfiguration(args);
			if (config != null) {
				if (instance instanceof IElementConfigurable) {
					((IElementConfigurable) instance).configure(config);
				}
				ElementTools.setProperties(instance, config, cl);
			}
			if (instance instanceof IInitializeable) {
				((IInitializeable) instance).initializeAfterConstruction();
			}
			ObjectTools.invokeMethodAnnotatedWith(instance, PostConstruct.class);
		} catch (ObjectCreationException coe) {
			// An ObjectCreationException passes through unchanged, and any other exception is
			// wrapped, so callers face a single checked type.
			throw coe;
		} catch (Exception e) {
			throw new ObjectCreationException(e);
		}
	}

	/**
	 * Initialize a new instance of {@link CommonDevice}
	 * 
	 * @param instance
	 * @param args
	 * 
	 * @throws ObjectCreationException
	 */
	protected void basicCreateInstanceInit(T instance, IArgs args)
			throws ObjectCreationException {
		// initializeAfterCreation runs before the context and class loader are set, and before any
		// configuration.
		if (instance instanceof IInitializeable) {
			((IInitializeable) instance).initializeAfterCreation();
		}
		Object context = getContext(args);
		// A missing context, or one the instance does not accept, is skipped. A
		// ConfigurationException from setContext aborts createInstance before registration.
		if (context != null) {
			if (instance instanceof IContextSupport) {
				try {
					((IContextSupport) instance).setContext(context);
				} catch (ConfigurationException e) {
					throw new ObjectCreationException(e);
				}
			}
		}
		ClassLoader cl = getClassLoader(args);
		if (cl != null) {
			if (instance instanceof IClassLoaderAccess) {
				((IClassLoaderAccess) instance).setClassLoader(cl);
			}
		}
	}

	protected Iterator<T> basicListDevices(IDeviceFilter filter) {
		// Builds a fresh list so the caller can iterate it after the lock is released; a null
		// filter accepts every device.
		List<T> devices = new ArrayList<T>();
		for (CommonDevice<?> device : this.devices) {
			if (filter != null) {
				if (!filter.accept(device)) {
					continue;
				}
			}
			devices.add((T) device);
		}
		return devices.iterator();
	}

	protected T basicLookupDevice(P deviceParams) {
		return (T) deviceParams.getAttribute(attrDevice);
	}

	protected IDevice<?> basicLookupDevice(String id) {
		// Linear search in which the stored device's id is the receiver of equals, so a null id
		// argument matches nothing.
		for (IDevice<?> device : devices) {
			if (device.getId().equals(id)) {
				return device;
			}
		}
		return null;
	}

	protected T basicLookupInstance(IArgs args) throws ObjectCreationException {
		String id = getId(args);
		// A lookup happens only for a non-null "id" argument, and it goes through DeviceTools with
		// this provider.
		return id == null ? null : (T) DeviceTools.lookupDevice(this, id);
	}

	protected void basicRegisterDevice(T device) {
		// Removes the old entry and appends the new one at the end, e.g. [a(x), b(y)] plus c(x)
		// gives [b(y), c(x)].
		IDevice<?> old = basicLookupDevice(device.getId());
		if (old != null) {
			devices.remove(old);
		}
		devices.add(device);
	}

	protected void basicUnregisterDevice(T d) {
		devices.remove(d);
	}

	public void configure(IElement config) throws ConfigurationException {
		super.configure(config);
		presentation.configure(config);
		// When the element has no priority, the current value is kept, which is 0 unless set
		// earlier.
		setPriority(ElementTools
				.getInt(config, ARG_PRIORITY, getPriority()));
	}

	/**
	 * Utility function to create (and lookup) an instance of
	 * {@link CommonDevice} based on a specific {@link CommonDevice}Params.
	 * 
	 * @param deviceParams
	 * 
	 * @return The new device
	 * 
	 * @throws ObjectCreationException
	 */
	protected final T createDevice(P deviceParams)
			throws ObjectCreationException {
		// Lookup, creation, init and caching run under one monitor, so two concurrent calls with
		// params that cache the device do not both create one.
		synchronized (attrDevice) {
			T instance = basicLookupDevice(deviceParams);
			if (instance == null) {
				instance = basicCreateDevice(deviceParams);
				// init runs before caching, so a device whose init throws is never stored in the
				// params.
				instance.init();
				deviceParams.setAttribute(attrDevice, instance);
			}
			return instance;
		}
	}

	public final T createInstance(IArgs args) throws ObjectCreationException {
		// Check-then-create under lockCreate, so a second request for the same id finds the
		// instance the first request registered.
		synchronized (lockCreate) {
			T instance = basicLookupInstance(args);
			if (instance == null) {
				instance = basicCreateInstance(args);
				if (instance != null) {
					// Init precedes config, so the context and class loader are in place before
					// the instance configures itself.
					basicCreateInstanceInit(instance, args);
					basicCreateInstanceConfig(instance, args);
					// A device without an id is returned but not registered, so a later lookup by
					// id cannot find it.
					if (instance.getId() != null) {
						registerDevice(instance);
					}
				}
			}
			return instance;
		}
	}

	/**
	 * A hook to declare built in application descriptors for this device.
	 * 
	 * @param sads
	 */
	protected void declareSecurityApplicationDescriptors(
			List<ISecurityApplicationDescriptor> sads) {
		// nothing
	}

	protected ClassLoader getClassLoader(IArgs args) {
		// A value under "classLoader" that is not a ClassLoader makes this cast throw
		// ClassCastException; when the value is absent, the loader of the concrete provider class
		// is used.
		ClassLoader cl = (ClassLoader) args.get(ARG_CLASSLOADER);
		return cl == null ? getClass().getClassLoader() : cl;
	}

	protected IElement getConfiguration(IArgs args) {
		Object configuration = args.get(ARG_CONFIGURATION);
		return configuration instanceof IElement ? (IElement) configuration
				: null;
	}

	protected Object getContext(IArgs args) {
		return (Object) args.get(ARG_CONTEXT);
	}

	@Override
	public String getDescription() {
		return presentation.getDescription();
	}

	@Override
	public String getIconName() {
		return presentation.getIconName();
	}

	protected String getId(IArgs args) {
		return ArgTools.getString(args, "id", null); //$NON-NLS-1$
	}

	@Override
	public String getLabel() {
		return presentation.getLabel();
	}

	protected String getLogPrefix() {
		return "device provider " + getId(); //$NON-NLS-1$
	}

	public int getPriority() {
		return priority;
	}

	public Class getResultType() {
		return CommonDevice.class;
	}

	@Override
	public String getTip() {
		return presentation.getTip();
	}

	public Iterator<T> listDevices(IDeviceFilter filter) {
		// The updateDevices hook can refresh the list before the filtered copy is taken, and both
		// steps hold the lock.
		synchronized (lock) {
			updateDevices();
			return basicListDevices(filter);
		}
	}

	public Iterator<ISecurityApplicationDescriptor> listSecurityApplicationDescriptors() {
		List<ISecurityApplicationDescriptor> sads = new ArrayList<ISecurityApplicationDescriptor>();
		declareSecurityApplicationDescriptors(sads);
		return sads.iterator();
	}

	/**
	 * Register a newly found device to the device provider.
	 * 
	 * @param device
	 */
	public void registerDevice(T device) {
		synchronized (lock) {
			basicRegisterDevice(device);
		}
		// The event fires after the lock is released, with null as the old value even when a
		// device with the same id was replaced.
		triggerEvent(new AttributeChangedEvent(this, "devices", null, device)); //$NON-NLS-1$
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	/**
	 * Unregister a no-longer available device from the device provider.
	 * 
	 * @param device
	 */
	public void unregisterDevice(T device) {
		synchronized (lock) {
			basicUnregisterDevice(device);
		}
		// Fires whether or not the device was registered.
		triggerEvent(new AttributeChangedEvent(this, "devices", device, null)); //$NON-NLS-1$
	}

	/**
	 * The hook to update the set of available devices
	 */
	protected void updateDevices() {
		// nothing
	}

}
