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
import de.obvara.tools.license.EnumLicenseState;
import de.obvara.tools.license.ILicenseAccount;
import de.obvara.tools.license.ILicenseStateSupport;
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
 * The common base class for {@link IDeviceProvider} implementations.
 * 
 */
public abstract class CommonDeviceProvider<T extends CommonDevice<?>> extends AbstractDeviceProvider<T> implements
		IPresentationSupport, IFactory<T>, IHealthSupport, IEnablementSupport, ILicenseStateSupport {

	private final static String ARG_PRIORITY = "priority";

	public static final String ARG_CONFIGURATION = "configuration";

	public static final String ARG_CONTEXT = "context";

	public static final String ARG_CLASSLOADER = "classLoader";

	private static final Logger Log = LoggerFactory.getLogger(CommonDeviceProvider.class);

	public static IFactory resolveFactory(Class clazz) throws ObjectCreationException {
		return (IFactory) DeviceTools.toDeviceProvider(clazz);
	}

	protected String ATTR_DEVICES = "devices";

	private final List<T> devices = new ArrayList<T>();

	private int priority = 0;

	private final PresentationMixin presentation = new PresentationMixin(this);

	protected final Attribute attrDevice = new Attribute("device");

	/**
	 * Indicate whether secrets (passwords) are retrieved form the api.
	 */
	private boolean allowSecretFromAPI = true;

	/**
	 * Indicate whether secrets (passwords) are retrieved form the caches.
	 */
	private boolean allowSecretFromCache = true;

	/**
	 * Indicate whether this device provider is enabled or not
	 */
	private boolean enabled = true;

	private LicenseProduct licenseProduct;

	private List<IApplicationDescriptor> applicationDescriptors;

	protected CommonDeviceProvider() {
		super();

		// The class name is the default id. It is also the key init uses to find this provider's
		// configuration section.
		setId(getClass().getName());
	}

	protected CommonDeviceProvider(String id) {
		super();
		setId(id);
	}

	protected void basicClearDevices() {
		devices.clear();
	}

	/**
	 * Template hook method to create an device instance
	 * 
	 * @param args
	 *            The arguments specifying the object
	 * 
	 * @return A new created instance matching the <code>args</code> specification or <code>null</code> if none could
	 *         be created.
	 * 
	 * @throws ObjectCreationException
	 *             if an error occurs.
	 */
	protected T basicCreateInstance(IArgs args) throws ObjectCreationException {
		throw new ObjectCreationException("can't create new instances with factory " + getClass());
	}

	/**
	 * Template hook method to initialize a new object. The new object is fully initialized at time of the method call.
	 * 
	 * @param object
	 *            The object to initialize.
	 * @param args
	 *            The {@link IArgs} containing configuration/context
	 * 
	 * @throws ObjectCreationException
	 *             In case of any error.
	 */
	@SuppressWarnings("unchecked")
	protected void basicCreateInstanceConfig(T object, IArgs args) throws ObjectCreationException {
		try {
			object.setEnabled(isEnabled());
			// A disabled provider creates disabled devices that skip all configuration but are
			// still initialized.
			if (isEnabled()) {
				object.configure(args);
				ClassLoader classLoader = getClassLoader(args);
				IElement configuration = getConfiguration(args);
				if (configuration != null) {
					object.configure(configuration);
					// Configuration is applied twice: once through configure, and once by setting
					// matching bean properties with the given class loader.
					ElementTools.setProperties((Object) object, configuration, classLoader);
				}
			}
			object.init();
		} catch (Exception e) {
			object.setException(e, "creation failed");
		}
	}

	/**
	 * Template hook method to initialize a new object. The new object is fully initialized at time of the method call.
	 * 
	 * @param object
	 *            The object to initialize.
	 * @param args
	 *            The {@link IArgs} containing configuration/context
	 * 
	 * @throws ObjectCreationException
	 *             In case of any error.
	 */
	@SuppressWarnings("unchecked")
	protected void basicCreateInstanceInit(T object, IArgs args) throws ObjectCreationException {
		if (object instanceof IInitializeable) {
			((IInitializeable) object).initializeAfterCreation();
		}
		Object context = getContext(args);
		if (context != null && object instanceof IContextSupport) {
			try {
				((IContextSupport) object).setContext(context);
			} catch (ConfigurationException e) {
				throw new ObjectCreationException(e);
			}
		}
		ClassLoader classLoader = getClassLoader(args);
		if (classLoader != null && object instanceof IClassLoaderAccess) {
			((IClassLoaderAccess) object).setClassLoader(classLoader);
		}
	}

	@SuppressWarnings("unchecked")
	protected Iterator<T> basicListDevices(IDeviceFilter filter) {
		List<T> tempDevices = new ArrayList<T>();
		Iterator<T> it = devices.iterator();
		while (it.hasNext()) {
			T device = it.next();
			// A null filter accepts every device.
			if (filter != null && !filter.accept(device)) {
				continue;
			}
			tempDevices.add(device);
		}
		return tempDevices.iterator();
	}

	protected IDevice basicLookupDevice(String pId) {
		Iterator<T> it = devices.iterator();
		while (it.hasNext()) {
			T device = it.next();
			// The device id must not be null here, or this comparison throws.
			if (device.getId().equals(pId)) {
				return device;
			}
		}
		return null;
	}

	/**
	 * Template hook method to lookup an (possible existing) instance specified by <code>args</code>.
	 * 
	 * @return An instance matching the <code>args</code> description or <code>null</code>
	 * 
	 * @throws ObjectCreationException
	 *             In case of an error
	 */
	@SuppressWarnings("unchecked")
	protected T basicLookupInstance(IArgs args) throws ObjectCreationException {
		String id = getId(args);
		return id == null ? null : DeviceTools.lookupDevice(this, id);
	}

	protected void basicRegisterDevice(T device) {
		IDevice oldDevice = this.basicLookupDevice(device.getId());
		// Registering a device whose id is already present replaces the old entry, so ids stay
		// unique in the list.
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
		super.configure(element);

		setPriority(ElementTools.getInt(element, ARG_PRIORITY, this.getPriority()));

		@SuppressWarnings("unchecked")
		IElement elDevices = element.element("devices");
		if (elDevices != null) {
			Iterator<IElement> itDevices = elDevices.elementIterator();
			while (itDevices.hasNext()) {
				IElement elDevice = itDevices.next();
				configureDevice(elDevice);
			}
		}
	}

	protected void configureDevice(IElement elDevice) throws ConfigurationException {
		// Providers that allow devices in their configuration must override this. Otherwise any
		// "devices" element fails configure.
		throw new UnsupportedOperationException(getLabel() + " cannot configure devices");
	}

	protected CommonDeviceProviderHealth createHealth() {
		return new CommonDeviceProviderHealth();
	}

	protected void createHealthProperties(CommonDeviceProviderHealth health) {
		health.setEnabled(isEnabled());
		health.setId(getId());
		health.setType(getClass().getName());
	}

	@Override
	public final T createInstance(IArgs args) throws ObjectCreationException {
		T object;
		synchronized (lock) {
			// Lookup, creation and registration happen under one lock, so two concurrent calls
			// with the same id cannot both create a device.
			object = basicLookupInstance(args);
			if (object == null) {
				object = basicCreateInstance(args);
				if (object != null) {
					// Init runs before config: context and class loader must be set before the
					// object is configured with them.
					basicCreateInstanceInit(object, args);
					basicCreateInstanceConfig(object, args);
					String argID = ArgTools.getString(args, ARG_ID, null);
					// Only instances requested with an explicit id are registered. An id-less
					// request looks up and creates under the default id "unique" from getId(args),
					// but the result is never stored.
					if (argID != null) {
						registerDevice(object);
					}
				}
			}
		}
		return object;
	}

	protected void declareApplicationDescriptors(List<IApplicationDescriptor> apps) {
		// Template method for subclasses
	}

	/**
	 * The license account describing how many decryption operations per minute are allowed.
	 * 
	 * @return The account to be used for decryption operations
	 */
	protected ILicenseAccount declareLicenseAccountDecrypt() {
		ILicenseAccount basicAccount = declareLicenseAccountDecryptBasic();
		// An account declared by the concrete type but left undefined falls back to the common
		// product's account of the same name.
		if (basicAccount != null && !basicAccount.isDefined()) {
			LicenseProduct productCommon = declareLicenseProductCommon();
			return productCommon.getAccount("de.obvara.security.app.decrypt.account");
		}
		return basicAccount;
	}

	/**
	 * The basic license account describing how many decryption operations per minute are allowed in the concrete device
	 * type.
	 * 
	 * @return The account to be used for decryption operations
	 */
	protected ILicenseAccount declareLicenseAccountDecryptBasic() {
		return null;
	}

	/**
	 * The license account describing how many signature operations per minute are allowed.
	 * 
	 * @return The account to be used for signature operations
	 */
	protected ILicenseAccount declareLicenseAccountSign() {
		ILicenseAccount basicAccount = declareLicenseAccountSignBasic();
		if (basicAccount != null && !basicAccount.isDefined()) {
			LicenseProduct productCommon = declareLicenseProductCommon();
			return productCommon.getAccount("de.obvara.security.app.sign.account");
		}
		return basicAccount;
	}

	/**
	 * The basic license account describing how many signature operations per minute are allowed in the concrete device
	 * type.
	 * 
	 * @return The account to be used for signature operations
	 */
	protected ILicenseAccount declareLicenseAccountSignBasic() {
		return null;
	}

	protected void declareLicenseModel() {
		declareLicenseProductCommon();
		declareLicenseProduct();
	}

	/**
	 * The license product to be used.
	 * 
	 * @return The product to be used for this provider.
	 */
	protected LicenseProduct declareLicenseProduct() {
		return null;
	}

	/**
	 * The license product to be used by functionality specific to devices.
	 * 
	 * @return The product to be used for this object.
	 */
	protected LicenseProduct declareLicenseProductCommon() {
		LicenseProduct product = LicenseEnvironment.get().lookupProduct("de.obvara.security.device.common");
		// The common product is created only when the license environment does not provide it. Its
		// defaults then allow 10 sign and 10 decrypt operations per minute.
		if (product == LicenseProduct.NA) {
			product = LicenseTools.createProduct(CommonDevice.class, "de.obvara.security.device.common");
			ILicenseAccount accountSign = product.getAccount("de.obvara.security.app.sign.account");
			accountSign.setDefaultValueUnit(10, LicensePropertyUnit.PER_MINUTE);
			ILicenseAccount accountDecrypt = product.getAccount("de.obvara.security.app.decrypt.account");
			accountDecrypt.setDefaultValueUnit(10, LicensePropertyUnit.PER_MINUTE);
		}
		return product;
	}

	@Override
	public synchronized List<IApplicationDescriptor> getApplicationDescriptors() {
		return applicationDescriptors;
	}

	protected ClassLoader getClassLoader(IArgs args) {
		Object result = args.get(ARG_CLASSLOADER);
		// With no class loader argument, the provider's own class loader is used, so this never
		// returns null.
		return result == null ? getClass().getClassLoader() : (ClassLoader) result;
	}

	protected IElement getConfiguration(IArgs args) {
		Object config = args.get(ARG_CONFIGURATION);
		// A configuration argument of any other type is ignored as if absent.
		return config instanceof IElement ? (IElement) config : null;
	}

	protected Object getContext(IArgs args) {
		return args.get(ARG_CONTEXT);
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

	protected String getId(IArgs args) {
		return ArgTools.getString(args, ARG_ID, "unique");
	}

	@Override
	public String getLabel() {
		return presentation.getLabel();
	}

	protected synchronized LicenseProduct getLicenseProduct() {
		if (licenseProduct == null) {
			licenseProduct = declareLicenseProduct();
		}
		return licenseProduct;
	}

	@Override
	public EnumLicenseState getLicenseState() {
		// A provider that declares no license product always reports VALID.
		LicenseProduct product = getLicenseProduct();
		if (product == null) {
			return EnumLicenseState.VALID;
		}
		return LicenseEnvironment.get().getLicenseProductState(product);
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
		// The license model and application descriptors are declared only after the base init has
		// resolved the configuration.
		super.init();
		declareLicenseModel();
		applicationDescriptors = new ArrayList<IApplicationDescriptor>();
		declareApplicationDescriptors(applicationDescriptors);
		try {
			this.presentation.configure(getConfiguration());
		} catch (ConfigurationException e) {
		}
		// The configuration's "enabled" flag overrides the current value. Without the key, the
		// current value is kept.
		setEnabled(ElementTools.getBool(getConfiguration(), "enabled", isEnabled()));
	}

	/**
	 * @return Returns the allowSecretFromAPI.
	 */
	public boolean isAllowSecretFromAPI() {
		return allowSecretFromAPI;
	}

	/**
	 * @return Returns the allowSecretFromCache.
	 */
	public boolean isAllowSecretFromCache() {
		return allowSecretFromCache;
	}

	public boolean isEnabled() {
		return enabled;
	}

	@Override
	public Iterator<T> listDevices(IDeviceFilter filter) {
		// A disabled provider returns an empty iterator without calling updateDevices.
		if (!isEnabled()) {
			Log.info("{} disabled, no devices listed", getLogPrefix());
			return Collections.emptyIterator();
		}
		Iterator<T> iterator;
		synchronized (lock) {
			// The refresh and the snapshot share one lock, so the returned iterator is a copy that
			// is not affected by later registrations.
			updateDevices();
			iterator = basicListDevices(filter);
		}
		return iterator;
	}

	/**
	 * Makes the <code>device</code> known to the calling device provider application.
	 */
	public void registerDevice(T device) {
		synchronized (lock) {
			basicRegisterDevice(device);
		}
		// The event is fired outside the lock, so listeners can call back into the provider
		// without holding it.
		triggerEvent(new AttributeChangedEvent(this, ATTR_DEVICES, null, device));
	}

	/**
	 * @param allowedSecretFromAPI
	 *            The allowSecretFromAPI to set.
	 */
	public void setAllowSecretFromAPI(boolean allowedSecretFromAPI) {
		this.allowSecretFromAPI = allowedSecretFromAPI;
	}

	/**
	 * @param allowedSecretFromCache
	 *            The allowSecretFromCache to set.
	 */

	public void setAllowSecretFromCache(boolean allowedSecretFromCache) {
		this.allowSecretFromCache = allowedSecretFromCache;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public void setId(String id) {
		super.setId(id);
		// The presentation texts are formatted with the id, so every id change must refresh the
		// format arguments.
		presentation.setFormatArgs(new Object[] { getId() });
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	/**
	 * Hook for subclasses to update the list of devices before it is returned by {@link #listDevices(IDeviceFilter)}.
	 */
	protected void updateDevices() {

	}

	/**
	 * Revokes a previous registered {@link #registerDevice}.
	 */
	public void unregisterDevice(T device) {
		synchronized (lock) {
			basicUnregisterDevice(device);
		}
		triggerEvent(new AttributeChangedEvent(this, ATTR_DEVICES, device, null));
	}

}
