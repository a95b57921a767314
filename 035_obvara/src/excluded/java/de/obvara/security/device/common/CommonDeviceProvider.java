/*
 * Keeps an in-memory list of devices of type T and acts as the factory that creates, configures
 * and registers them. createInstance holds the inherited lock while it does its work. It first
 * looks for an existing device with the id from the arguments. If there is none, it calls
 * basicCreateInstance, then basicCreateInstanceInit (context and class loader), then
 * basicCreateInstanceConfig (enablement, configuration, init), and finally registers the device.
 * Registering and unregistering fire an AttributeChangedEvent on the devices attribute. init must
 * run before getApplicationDescriptors returns a list. listDevices yields nothing while the
 * provider is disabled; otherwise it calls the updateDevices hook and returns a filtered snapshot.
 */
package de.obvara.security.device.common;

import de.obvara.manage.health.IHealthObject;
import de.obvara.manage.health.IHealthSupport;
import de.obvara.security.app.IApplicationDescriptor;
import de.obvara.security.device.DeviceTools;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.IDeviceFilter;
import de.obvara.security.device.health.CommonDeviceProviderHealth;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.component.IContextSupport;
import de.obvara.tools.component.IEnablementSupport;
import de.obvara.tools.component.IInitializeable;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementConfigurable;
import de.obvara.tools.license.ILicenseAccount;
import de.obvara.tools.license.LicenseEnvironment;
import de.obvara.tools.license.LicenseProduct;
import de.obvara.tools.license.LicensePropertyUnit;
import de.obvara.tools.license.LicenseTools;
import de.obvara.tools.presentation.IPresentationSupport;
import de.obvara.tools.presentation.PresentationMixin;
import de.obvara.tools.reflect.IClassLoaderAccess;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Subclasses must override basicCreateInstance to make createInstance produce anything. They must
 * also override configureDevice if their configuration contains a devices element, because both
 * defaults throw.
 */
public abstract class CommonDeviceProvider<T extends CommonDevice<?>> extends
		AbstractDeviceProvider<T> implements IPresentationSupport,
		IFactory<T>, IHealthSupport, IEnablementSupport {

	/**
	 * Key in the configuration element read by configure; when it is absent, the current priority
	 * (initially 0) is kept.
	 */
	private static final String ARG_PRIORITY = "priority";

	/**
	 * Argument key whose value is used as configuration only when it is an IElement; see
	 * getConfiguration.
	 */
	public static final String ARG_CONFIGURATION = "configuration";

	/**
	 * Argument key whose value, if present, is handed to devices that implement IContextSupport.
	 */
	public static final String ARG_CONTEXT = "context";

	/**
	 * Argument key for the class loader used for bean properties; without it, the provider's own
	 * class loader is used.
	 */
	public static final String ARG_CLASSLOADER = "classLoader";

	private static final Logger Log = LoggerFactory
			.getLogger(CommonDeviceProvider.class);

	/** the attribute key holding all available devices */
	protected String ATTR_DEVICES = "devices";

	/**
	 * Registered devices. basicRegisterDevice keeps at most one entry per id. Public access paths
	 * reach this list only while holding lock.
	 */
	private final List<T> devices = new ArrayList<>();
	private int priority = 0;
	/**
	 * Presentation data (label, description, icon, tip) comes from the configuration in init, and
	 * setId gives it the current id as its format argument.
	 */
	private final PresentationMixin presentation = new PresentationMixin(this);
	protected final Attribute attrDevice = new Attribute("device");

	/**
	 * Only stored and returned here; nothing in this class reads it.
	 */
	private boolean allowSecretFromAPI = true;

	private boolean allowSecretFromCache = true;

	/**
	 * When false, listDevices returns an empty iterator and newly created devices skip configure
	 * and property setup, though init still runs.
	 */
	private boolean enabled = true;

	/**
	 * Filled lazily by getLicenseProduct.
	 */
	private LicenseProduct licenseProduct;

	/**
	 * Stays null until init fills it via declareApplicationDescriptors.
	 */
	private List<IApplicationDescriptor> applicationDescriptors;

	/**
	 * Without an explicit id, the fully qualified class name serves as the provider id.
	 */
	protected CommonDeviceProvider() {
		super();
		setId(getClass().getName());
	}

	protected CommonDeviceProvider(String id) {
		super();
		setId(id);
	}

	/**
	 * Empties the list directly, without firing any change event.
	 */
	protected void basicClearDevices() {
		devices.clear();
	}

	/**
	 * Default refuses creation, so createInstance fails with ObjectCreationException unless a
	 * subclass overrides this.
	 */
	protected T basicCreateInstance(IArgs args) throws ObjectCreationException {
		throw new ObjectCreationException(
				"can't create new instances with factory " + getClass());
	}

	/**
	 * Copies the provider's enabled flag onto the new device. If the provider is disabled,
	 * configuration is skipped, but object.init() still runs. Any exception from configure,
	 * property setup or init is stored on the object instead of being thrown, so createInstance
	 * still returns and registers the device.
	 */
	protected void basicCreateInstanceConfig(T object, IArgs args)
			throws ObjectCreationException {
		try {
			object.setEnabled(isEnabled());
			if (isEnabled()) {
				// first, configure the object
				object.configure(args);

				// configure the java bean properties
				ClassLoader classLoader = getClassLoader(args);
				// A configuration argument of a non-IElement type is treated as absent, so no bean
				// properties are set.
				IElement configuration = getConfiguration(args);
				if (configuration != null) {
					if (object instanceof IElementConfigurable) {
						((IElementConfigurable) object)
								.configure(configuration);
					}
					// Runs after IElementConfigurable.configure, so bean properties from the same
					// element are applied on top of what configure set.
					ElementTools.setProperties(object, configuration,
							classLoader);
				}

			}
			// initalize the object
			object.init();
		} catch (Exception e) {
			// exceptions during instance create will be stored in
			// the object.
			object.setException(e);
		}
	}

	/**
	 * createInstance calls this before basicCreateInstanceConfig, so the context and class loader
	 * are in place when the device is configured and initialized.
	 */
	protected void basicCreateInstanceInit(T object, IArgs args)
			throws ObjectCreationException {
		if (object instanceof IInitializeable) {
			((IInitializeable) object).initializeAfterCreation();
		}
		{
			Object context = getContext(args);
			if (context != null && object instanceof IContextSupport) {
				try {
					((IContextSupport) object).setContext(context);
				} catch (ConfigurationException e) {
					// A failing setContext aborts createInstance before configuration and
					// registration; the half-built device is discarded.
					throw new ObjectCreationException(e);
				}
			}

		}
		{
			ClassLoader classLoader = getClassLoader(args);
			if (classLoader != null && object instanceof IClassLoaderAccess) {
				((IClassLoaderAccess) object).setClassLoader(classLoader);
			}

		}
	}

	/**
	 * Copies the matching devices into a new list, so the returned iterator is unaffected by later
	 * register or unregister calls. A null filter accepts every device.
	 */
	protected Iterator<T> basicListDevices(IDeviceFilter filter) {
		List<T> tempDevices = new ArrayList<>();
		for (T device : devices) {
			if (filter != null && !filter.accept(device)) {
				continue;
			}
			tempDevices.add(device);
		}
		return tempDevices.iterator();
	}

	/**
	 * Linear search comparing each device id with equals; returns null when no device matches.
	 */
	protected IDevice basicLookupDevice(String id) {
		for (T device : devices) {
			if (device.getId().equals(id)) {
				return device;
			}
		}
		return null;
	}

	/**
	 * When getId yields null, no lookup happens and createInstance always builds a new object.
	 */
	protected T basicLookupInstance(IArgs args) throws ObjectCreationException {
		String id = getId(args);
		return id == null ? null : (T) DeviceTools.lookupDevice(this, id);
	}

	/**
	 * Removes any device with the same id before appending, so re-registering an id replaces the
	 * old device and moves the new one to the end of the list.
	 */
	protected void basicRegisterDevice(T device) {
		IDevice oldDevice = basicLookupDevice(device.getId());
		if (oldDevice != null) {
			devices.remove(oldDevice);
		}
		devices.add(device);
	}

	protected void basicUnregisterDevice(T device) {
		devices.remove(device);
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		// The superclass is configured first; afterwards priority is read, keeping the current
		// value when the key is absent.
		super.configure(element);
		setPriority(ElementTools.getInt(element, ARG_PRIORITY, getPriority()));
		// Each child of the devices element goes to configureDevice in document order. The default
		// implementation throws UnsupportedOperationException on the first child.
		IElement elDevices = element.element("devices");
		if (elDevices != null) {
			Iterator<IElement> itDevices = elDevices.elementIterator();
			while (itDevices.hasNext()) {
				IElement elDevice = itDevices.next();
				configureDevice(elDevice);
			}
		}
	}

	protected void configureDevice(IElement elDevice)
			throws ConfigurationException {
		throw new UnsupportedOperationException(getLabel()
				+ " cannot configure devices");
	}

	/**
	 * Override to return a richer health object; getHealth fills it through
	 * createHealthProperties.
	 */
	protected CommonDeviceProviderHealth createHealth() {
		return new CommonDeviceProviderHealth();
	}

	protected void createHealthProperties(CommonDeviceProviderHealth health) {
		health.setEnabled(isEnabled());
		health.setId(getId());
		health.setType(getClass().getName());
	}

	/**
	 * Create a new device instance. If an instance with the requested id exists
	 * already, the old instance will be reused.
	 * 
	 */
	@Override
	public final T createInstance(IArgs args) throws ObjectCreationException {
		// Lookup, creation and registration all happen under one lock, so two concurrent calls
		// with the same id yield one device. A device whose id is null is returned but never
		// registered.
		T object;
		synchronized (lock) {
			object = basicLookupInstance(args);
			if (object == null) {
				object = basicCreateInstance(args);
				if (object != null) {
					basicCreateInstanceInit(object, args);
					basicCreateInstanceConfig(object, args);
					String id = object.getId();
					if (id != null) {
						// The lock is already held here, so the change event from registerDevice
						// fires inside the lock on this path.
						registerDevice(object);
					}
				}

			}
		}
		return object;

	}

	/**
	 * The classes need to override this method to describe the list of
	 * applications supported by this device provider
	 * 
	 * {@link #declareApplicationDescriptors(List)} is called from
	 * {@link #init()}.
	 * 
	 * @param apps
	 *            list of {@link IApplicationDescriptor} instances to be modified
	 */
	protected void declareApplicationDescriptors(List<IApplicationDescriptor> apps) {
	}

	/**
	 * A null basic account, or one that is defined, is returned as is. Only an account that exists
	 * but is undefined falls back to the common product's decrypt account.
	 */
	protected ILicenseAccount declareLicenseAccountDecrypt() {
		ILicenseAccount basicAccount = declareLicenseAccountDecryptBasic();
		if (basicAccount == null || basicAccount.isDefined()) {
			return basicAccount;
		}
		LicenseProduct productCommon = declareLicenseProductCommon();
		return productCommon
				.getAccount("de.obvara.security.app.decrypt.account");
	}

	protected ILicenseAccount declareLicenseAccountDecryptBasic() {
		return null;
	}

	/**
	 * Same fallback rule as declareLicenseAccountDecrypt, applied to the sign account of the
	 * common product.
	 */
	protected ILicenseAccount declareLicenseAccountSign() {
		ILicenseAccount basicAccount = declareLicenseAccountSignBasic();
		if (basicAccount == null || basicAccount.isDefined()) {
			return basicAccount;
		}
		LicenseProduct productCommon = declareLicenseProductCommon();
		return productCommon
				.getAccount("de.obvara.security.app.sign.account");
	}

	protected ILicenseAccount declareLicenseAccountSignBasic() {
		return null;
	}

	/**
	 * Declares the shared product before the subclass product, so subclasses can rely on the
	 * common accounts existing.
	 */
	protected void declareLicenseModel() {
		declareLicenseProductCommon();
		declareLicenseProduct();
	}

	protected LicenseProduct declareLicenseProduct() {
		return null;
	}

	/**
	 * Reuses a registered common product. Only when the lookup returns LicenseProduct.NA is it
	 * created, with sign and decrypt accounts defaulting to 10 per minute.
	 */
	protected LicenseProduct declareLicenseProductCommon() {
		LicenseProduct product = LicenseEnvironment
				.get()
				.lookupProduct("de.obvara.security.device.common");
		if (product == LicenseProduct.NA) {
			product = LicenseTools.createProduct(CommonDevice.class,
					"de.obvara.security.device.common");
			ILicenseAccount accountSign = product.getAccount("de.obvara.security.app.sign.account");
			accountSign.setDefaultValueUnit(10, LicensePropertyUnit.PER_MINUTE);
			ILicenseAccount accountDecrypt = product.getAccount("de.obvara.security.app.decrypt.account");
			accountDecrypt.setDefaultValueUnit(10, LicensePropertyUnit.PER_MINUTE);
		}
		return product;
	}

	/**
	 * Returns the list built by init, or null if init has not run yet.
	 */
	@Override
	public synchronized List<IApplicationDescriptor> getApplicationDescriptors() {
		return applicationDescriptors;
	}

	protected ClassLoader getClassLoader(IArgs args) {
		// The cast fails with ClassCastException if the classLoader argument holds another type.
		ClassLoader result = (ClassLoader) args.get(ARG_CLASSLOADER);
		return result == null ? getClass().getClassLoader() : result;
	}

	protected IElement getConfiguration(IArgs args) {
		Object result = args.get(ARG_CONFIGURATION);
		return (result instanceof IElement) ? (IElement) result : null;
	}

	protected Object getContext(IArgs args) {
		Object result = args.get(ARG_CONTEXT);
		return result;
	}

	@Override
	public String getDescription() {
		return presentation.getDescription();
	}

	public IHealthObject getHealth() {
		CommonDeviceProviderHealth health = createHealth();
		createHealthProperties(health);
		return health;
	}

	@Override
	public String getIconName() {
		return presentation.getIconName();
	}

	/**
	 * Reduce the {@link IArgs} to the id relevant information
	 */
	protected String getId(IArgs args) {
		// Reduces the arguments to the string under "id" that basicLookupInstance uses as the
		// lookup key.
		return ArgTools.getString(args, "id", "unique");
	}

	@Override
	public String getLabel() {
		return presentation.getLabel();
	}

	/**
	 * Caches the subclass product. If declareLicenseProduct returns null, it is asked again on the
	 * next call.
	 */
	protected synchronized LicenseProduct getLicenseProduct() {
		if (licenseProduct == null) {
			licenseProduct = declareLicenseProduct();
		}
		return licenseProduct;
	}

	protected String getLogPrefix() {
		return "device provider " + getId();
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

	@Override
	public void init() {
		super.init();
		// The license model must exist before the subclass declares its application descriptors.
		declareLicenseModel();
		applicationDescriptors = new ArrayList<>();
		declareApplicationDescriptors(applicationDescriptors);
		try {
			presentation.configure(getConfiguration());
		} catch (ConfigurationException e) {
		}
		// The enabled entry of the configuration overrides the flag; when it is missing, the
		// current value is kept.
		setEnabled(ElementTools.getBool(getConfiguration(),
				"enabled", isEnabled()));
	}

	public boolean isAllowSecretFromAPI() {
		return allowSecretFromAPI;
	}

	public boolean isAllowSecretFromCache() {
		return allowSecretFromCache;
	}

	public boolean isEnabled() {
		return enabled;
	}

	@Override
	public Iterator<T> listDevices(IDeviceFilter filter) {
		// The enabled check happens outside the lock, so a disabled provider never calls
		// updateDevices.
		if (!isEnabled()) {
			Log.info("{} disabled, no devices listed", getLogPrefix());
			return Collections.emptyIterator();
		}
		synchronized (lock) {
			// Refreshing and snapshotting under the same lock gives a listing consistent with the
			// refresh.
			updateDevices();
			return basicListDevices(filter);
		}
	}

	/**
	 * The event is fired after the lock is released, with the device as new value and null as old
	 * value.
	 */
	public void registerDevice(T device) {
		synchronized (lock) {
			basicRegisterDevice(device);
		}
		triggerEvent(new AttributeChangedEvent(this, ATTR_DEVICES, null, device));
	}

	public void setAllowSecretFromAPI(boolean allowedSecretFromAPI) {
		this.allowSecretFromAPI = allowedSecretFromAPI;
	}

	public void setAllowSecretFromCache(boolean allowedSecretFromCache) {
		this.allowSecretFromCache = allowedSecretFromCache;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public void setId(String id) {
		super.setId(id);
		// Refreshes the presentation format arguments so labels that reference the id follow id
		// changes.
		presentation.setFormatArgs(new Object[] { getId() });
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	/**
	 * Fires the change event after releasing the lock, with the device as old value and null as
	 * new value, even if the device was not registered.
	 */
	public void unregisterDevice(T device) {
		synchronized (lock) {
			basicUnregisterDevice(device);
		}
		triggerEvent(new AttributeChangedEvent(this, ATTR_DEVICES, device, null));
	}

	/**
	 * Ensure the list of devices is up to date.
	 * 
	 */
	protected void updateDevices() {
		// do nothing by default
	}

}
