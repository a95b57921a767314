/*
 * Finds the slots of all registered PKCS#11 modules and keeps one registered device per slot. A
 * device list older than the update interval is rebuilt on the next updateDevices. During a
 * rebuild, slots that are new get devices, and devices whose slot is gone are unregistered. New
 * devices receive a PIN from the params or from the security environment, and are started on
 * registration. Each module is initialized once and finalized when its descriptor is replaced in a
 * registry that sends change events.
 */
package de.obvara.security.device.pkcs11.device;

import de.obvara.security.app.CommonSecurityApplicationDescriptor;
import de.obvara.security.app.ISecurityApplicationDescriptor;
import de.obvara.security.app.NoPolicy;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.authentication.IAuthenticator;
import de.obvara.security.app.signature.CommonSignerPolicy;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.device.DeviceProviderRegistry;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.common.CommonDeviceProvider;
import de.obvara.security.device.pkcs11.common.IPKCS11ModuleRegistry;
import de.obvara.security.device.pkcs11.common.ModuleDescriptor;
import de.obvara.security.device.pkcs11.common.PKCS11ModuleRegistry;
import de.obvara.security.device.pkcs11.common.PKCS11Tools;
import de.obvara.security.device.pkcs11.common.StandardPKCS11ModuleRegistry;
import de.obvara.security.environment.SecurityEnvironment;
import de.obvara.security.pkcs11.PKCS11Exception;
import de.obvara.security.pkcs11.PKCS11Module;
import de.obvara.security.pkcs11.PKCS11Slot;
import de.obvara.tools.collection.ListTools;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.crypto.CryptoTools;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.event.wrapper.AttributeChangeListener;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.license.LicenseProduct;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.IOException;
import java.time.Duration;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAmount;
import java.util.List;

import javax.annotation.PostConstruct;

/**
 * Provides {@link PKCS11Device} instances for the slots of the registered
 * PKCS#11 modules.
 */
public class PKCS11DeviceProvider
		extends
		CommonDeviceProvider<PKCS11Device, PKCS11DeviceProvider.PKCS11DeviceParams> {

	/**
	 * A separate listener is added for each module this provider initializes. It finalizes that
	 * module when the registry's descriptor attribute changes away from its descriptor.
	 */
	private static class ModuleFinalizer extends AttributeChangeListener {

		final private ModuleDescriptor descriptor;

		public ModuleFinalizer(ModuleDescriptor descriptor) {
			super(StandardPKCS11ModuleRegistry.ATTR_DESCRIPTOR);
			this.descriptor = descriptor;
		}

		protected void finalise(ModuleDescriptor descriptor) {
			PKCS11Module module = descriptor.getModule();
			if (module == null) {
				return;
			}
			try {
				module.finalise();
			} catch (PKCS11Exception e) {
				Log.log(Level.WARN, e.getMessage(), e);
			}
			// The descriptor is reset even if finalise failed, so a later createModule starts a
			// fresh module.
			descriptor.reset();
		}

		@Override
		public void handleAttributeChange(AttributeChangedEvent event) {
			// The check compares identity. It fires only when this exact descriptor instance is
			// the value being replaced, then the listener removes itself.
			if (event.getOldValue() == descriptor) {
				finalise(descriptor);
				unregister((INotificationSupport) event.getSource());
			}
		}

		protected void unregister(INotificationSupport source) {
			source.removeNotificationListener(
					AttributeChangedEvent.ID,
					this);
		}

	}

	public static final String ARG_MODULENAME = "moduleName";

	public static final String ARG_SLOTID = "slotID";

	public static final String ARG_USERPIN = "userPin";

	static {
		// Installs a license product record for this package when the class loads.
		LicenseProduct product = new LicenseProduct();
		product.setId("de.obvara.security.device.pkcs11");
		product.setVersion("7.1.12");
		product.install();
	}

	private static final ILogger Log = PACKAGE.Log;

	protected static PKCS11Module basicCreateModule(ModuleDescriptor descriptor)
            throws IOException, PKCS11Exception {
		PKCS11Module module = descriptor.createModule();
		module.initialize();

		// The finalizer is attached only when the registry supports notifications. Otherwise the
		// module is never finalized through this path.
		if (getModuleRegistry() instanceof INotificationSupport) {
			((INotificationSupport) getModuleRegistry())
					.addNotificationListener(
							AttributeChangedEvent.ID,
							new ModuleFinalizer(descriptor));
		}
		return module;
	}

	protected static PKCS11Module createModule(ModuleDescriptor descriptor)
            throws IOException, PKCS11Exception {
		// Reuses a module already held by the descriptor, so each module is initialized only once.
		PKCS11Module module = descriptor.getModule();
		if (module == null) {
			module = basicCreateModule(descriptor);
		}
		return module;
	}

	protected static IPKCS11ModuleRegistry getModuleRegistry() {
		return PKCS11ModuleRegistry.get();
	}

	private Instant lastUpdate;

	// the update interval (default one minute)
	private TemporalAmount updateInterval = Duration.of(1, ChronoUnit.MINUTES);

	public PKCS11DeviceProvider() {
		super("pkcs11");
	}

	@Override
	protected PKCS11Device basicCreateDevice(PKCS11DeviceParams params) {
		PKCS11Slot slot = params.getSlot();
		// Device ids take the form descriptor name, colon, slot id, which is different from the
		// default device name.
		String deviceId = ModuleDescriptor.get(slot.getModule()).getName()
				+ ":" + slot.getId();
		PKCS11Device device = new PKCS11Device(
				this,
				params.getSlot(),
				deviceId);
		IElement cfg;
		try {
			// Only the "default" configuration element is applied. A configuration error is
			// logged, and the device is still created.
			if (getConfiguration() != null) {
				cfg = getConfiguration().element("default");
				if (cfg != null) {
					device.configure(cfg);
				}
			}
		} catch (ConfigurationException e) {
			Log.log(Level.WARN, "configuration failed", e);
		}

		Secret userPin = params.getUserPin();
		// An empty PIN in the params falls back to the secret stored under the slot's user PIN
		// key. For example, module name "lib" and slot 2 give the key "lib:2:userPin".
		if (CryptoTools.isEmpty(userPin)) {
			String userPinStorageId = PKCS11Tools.createUserPinStorageId(slot);
			SecurityEnvironment env = SecurityEnvironment.get();
			userPin = env.getSecret(userPinStorageId);
		}
		device.setUserPin(userPin);
		// Login at start happens only with a non-empty PIN. A token with a protected path and no
		// stored PIN is therefore registered but never logged in.
		device.setAuthenticate(!CryptoTools.isEmpty(userPin));

		return device;
	}

	@Override
	protected void basicRegisterDevice(PKCS11Device device) {
		super.basicRegisterDevice(device);
		// Starting after registration means a device with a PIN opens its session as soon as it is
		// found.
		startDevice(device);
	}

	protected void basicUpdateDevices() {
		lastUpdate = Instant.now();
		// A snapshot of the devices registered before the scan. Every device whose slot is found
		// again is removed from it, and whatever remains at the end is treated as gone.
		List<PKCS11Device> current = ListTools
				.toList(basicListDevices(c -> true));
		for (ModuleDescriptor moduleDescriptor : PKCS11ModuleRegistry.get()
				.getModules()) {
			try {
				PKCS11Module module = createModule(moduleDescriptor);
				for (PKCS11Slot slot : module.getSlotList()) {
					try {
						PKCS11DeviceParams params = new PKCS11DeviceParams();
						params.setSlot(slot);
						PKCS11Device device = basicLookupDevice(params);
						if (device == null) {
							// Goes through createDevice and then basicRegisterDevice, so the new
							// device is also started.
							device = createDevice(slot);
							basicRegisterDevice(device);
						} else {
							// device still exists
							current.remove(device);
						}
					} catch (ObjectCreationException e) {
						// slot exception, proceed with others
						Log.log(Level.WARN, "can't create device for slot "
								+ slot.getId() + " in module "
								+ moduleDescriptor.getModulePath(), e);
					}
				}
			} catch (IOException e) {
				// module exception, proceed with others
				Log.log(Level.WARN, "can't load module "
						+ moduleDescriptor.getModulePath(), e);
			} catch (PKCS11Exception e) {
				// When a module fails to load or list its slots, its devices stay in the snapshot
				// and are unregistered below.
				Log.log(Level.WARN, "can't get slot list of module "
						+ moduleDescriptor.getModulePath(), e);
			}
		}
		// remove any that have not been found
		for (PKCS11Device device : current) {
			// unregisterDevice stops each device first, which closes its session.
			unregisterDevice(device);
		}
	}

	/**
	 * @param slot
	 * @return The {@link IDevice} representing the given <code>slot</code>.
	 */
	public PKCS11Device createDevice(PKCS11Slot slot)
			throws ObjectCreationException {
		PKCS11DeviceParams params = new PKCS11DeviceParams();
		params.setSlot(slot);
		return (PKCS11Device) createDevice(params);
	}

	@Override
	protected void declareSecurityApplicationDescriptors(
			List<ISecurityApplicationDescriptor> declaredDescriptors) {
		super.declareSecurityApplicationDescriptors(declaredDescriptors);
		{
			CommonSecurityApplicationDescriptor descriptor;
			descriptor = new CommonSecurityApplicationDescriptor();
			descriptor.setProvider(this);
			descriptor.setPolicy(new CommonSignerPolicy());
			descriptor.setType(ISigner.class);
			declaredDescriptors.add(descriptor);
		}
		{
			CommonSecurityApplicationDescriptor descriptor;
			descriptor = new CommonSecurityApplicationDescriptor();
			descriptor.setProvider(this);
			descriptor.setPolicy(new NoPolicy());
			descriptor.setType(IAuthenticator.class);
			declaredDescriptors.add(descriptor);
		}
	}

	/**
	 * Clearing the timestamp makes the next updateDevices call rescan all modules.
	 */
	public void flagUpdateRequired() {
		lastUpdate = null;
	}

	public TemporalAmount getUpdateInterval() {
		return updateInterval;
	}

	@PostConstruct
	public void init() throws ObjectCreationException {
		DeviceProviderRegistry.get().registerDeviceProvider(this);
	}

	public boolean isUpdateRequired() {
		if (lastUpdate == null) {
			return true;
		}
		// With the default one-minute interval and a last update at 10:00:00, this returns true
		// only after 10:01:00, and never exactly at it.
		Instant next = lastUpdate.plus(getUpdateInterval());
		return Instant.now().isAfter(next);
	}

	public void refresh() {
		// The timestamp is cleared before updateDevices so the rescan happens regardless of the
		// interval.
		lastUpdate = null;
		updateDevices();
		// refresh each registered device
		for (PKCS11Device device : ListTools
				.toList(basicListDevices(c -> true))) {
			device.refresh();
		}
	}

	public void setUpdateInterval(TemporalAmount updateInterval) {
		this.updateInterval = updateInterval;
	}

	protected void startDevice(PKCS11Device device) {
		try {
			// Start and stop failures are only logged, so one device cannot block registering or
			// removing the others.
			device.start();
		} catch (SecurityApplicationException e) {
			Log.warn(e.getMessage());
		}
	}

	protected void stopDevice(PKCS11Device device) {
		try {
			device.stop();
		} catch (SecurityApplicationException e) {
			Log.warn(e.getMessage());
		}
	}

	@Override
	public void unregisterDevice(PKCS11Device device) {
		// Stopping comes before the superclass removal, so logout and close still run on a
		// registered device.
		stopDevice(device);
		super.unregisterDevice(device);
	}

	@Override
	protected void updateDevices() {
		super.updateDevices();
		if (isUpdateRequired()) {
			basicUpdateDevices();
		}
	}

	/**
	 * Attribute reads and writes go to the slot, so setSlot must be called first. Until then
	 * getSlot() returns null.
	 */
	protected class PKCS11DeviceParams extends DeviceParams {

		private PKCS11Slot slot;

		private Secret userPin;

		protected PKCS11DeviceParams() {
			super(PKCS11DeviceProvider.this);
		}

		@Override
		public Object getAttribute(Object key) {
			return getSlot().getAttribute(key);
		}

		public PKCS11Slot getSlot() {
			return slot;
		}

		public Secret getUserPin() {
			return userPin;
		}

		@Override
		public Object removeAttribute(Object key) {
			return getSlot().removeAttribute(key);
		}

		@Override
		public Object setAttribute(Object key, Object value) {
			return getSlot().setAttribute(key, value);
		}

		public void setSlot(PKCS11Slot slot) {
			this.slot = slot;
		}

		public void setUserPin(Secret userPin) {
			this.userPin = userPin;
		}
	}
}
