/*
 * Supplies smartcard devices, one per card terminal, to the device framework. basicCreateInstance
 * builds a device for a terminal, stores it on the terminal and applies the "default"
 * configuration element. basicLookupInstance finds a device either through that terminal attribute
 * or by matching a regex against terminal names. The provider listens for attribute changes on the
 * card system and re-fires them as changes of its own device list. It declares signer,
 * authenticator, decryptor and principal-reader factories. init reads the secret-handling switches
 * and the signer policy from configuration before the provider registers itself in the registry.
 */
package de.obvara.security.device.smartcard.device;

import de.obvara.security.app.IApplicationDescriptor;
import de.obvara.security.app.NoPolicy;
import de.obvara.security.app.authentication.IAuthenticator;
import de.obvara.security.app.common.CommonSecurityApplicationFactory;
import de.obvara.security.app.decryption.IDecryptor;
import de.obvara.security.app.principal.IPrincipalReader;
import de.obvara.security.app.signature.CommonSignerPolicy;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.device.DeviceProviderRegistry;
import de.obvara.security.device.common.CommonDeviceProvider;
import de.obvara.security.device.smartcard.app.authenticate.SmartcardAuthenticatorFactory;
import de.obvara.security.device.smartcard.app.decrypt.SmartcardDecryptorFactory;
import de.obvara.security.device.smartcard.app.management.SmartcardPrincipalReaderFactory;
import de.obvara.security.device.smartcard.app.signature.SmartcardSignerFactory;
import de.obvara.security.smartcard.card.CardSystem;
import de.obvara.security.smartcard.card.ICardSystem;
import de.obvara.security.smartcard.card.ICardTerminal;
import de.obvara.security.smartcard.environment.SmartcardEnvironment;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.license.ILicenseAccount;
import de.obvara.tools.license.LicenseProduct;
import de.obvara.tools.license.LicensePropertyUnit;
import de.obvara.tools.license.LicenseTools;
import de.obvara.tools.reflect.ObjectCreationException;

import jakarta.annotation.PostConstruct;

import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SmartcardDeviceProvider extends
		CommonDeviceProvider<SmartcardDevice> {

	/**
	 * Name of the child element of the provider configuration whose content is applied to every
	 * newly created device.
	 */
	private static final String CONF_DEFAULT = "default";

	/**
	 * Argument key that carries either an ICardTerminal, which can be created or looked up, or a
	 * String regex, which can only be looked up.
	 */
	private static final String ATTR_CARD_TERMINAL = "cardTerminal";

	/**
	 * The logger instance.
	 */
	private static final Logger Log = LoggerFactory
			.getLogger(SmartcardDeviceProvider.class);

	/**
	 * The listener is kept in a field so the same instance can be removed again in
	 * removeNotificationDependencies. The cast holds because it is registered only for
	 * AttributeChangedEvent.ID.
	 */
	final private INotificationListener listenCardSystemChanged = new INotificationListener() {
		@Override
		public void handleEvent(Event event) {
			onCardSystemChanged((AttributeChangedEvent) event);
		}
	};

	/**
	 * One policy instance is shared by the signer factory; init configures it from the
	 * "policies/signer" element.
	 */
	final private CommonSignerPolicy signerPolicy = new CommonSignerPolicy(this);

	public SmartcardDeviceProvider() {
		super("smartcard");
	}

	@Override
	protected void addNotificationDependencies() {
		super.addNotificationDependencies();
		ICardSystem cardSystem = CardSystem.get();
		// Paired with the removal in removeNotificationDependencies; without that removal the card
		// system keeps calling into this provider.
		cardSystem.addNotificationListener(AttributeChangedEvent.ID,
				listenCardSystemChanged);
	}

	@Override
	protected SmartcardDevice basicCreateInstance(IArgs args)
			throws ObjectCreationException {
		Object terminalObject = args.get(ATTR_CARD_TERMINAL);
		// With no terminal in the arguments, no device is built and null is returned instead of an
		// exception.
		if (terminalObject == null) {
			return null;
		}
		if (terminalObject instanceof ICardTerminal) {
			ICardTerminal terminal = (ICardTerminal) terminalObject;
			SmartcardDevice device = new SmartcardDevice(this, terminal);
			// basicLookupInstance reads this attribute, so a later lookup for the same terminal
			// finds this device.
			terminal.setAttribute(attrDevice, device);
			try {
				// A configuration error is only logged, and the device is still returned without
				// the default settings.
				if (getConfiguration() != null) {
					IElement defaultElement = getConfiguration().element(
							CONF_DEFAULT);
					if (defaultElement != null) {
						device.configure(defaultElement);
					}
				}
			} catch (ConfigurationException e) {
				Log.warn("configuration failed", e);
			}
			return device;
		}
		// A String terminal argument is not created here; it only works in basicLookupInstance.
		return null;
	}

	@Override
	protected SmartcardDevice basicLookupInstance(IArgs args)
			throws ObjectCreationException {
		Object terminalObject = args.get(ATTR_CARD_TERMINAL);
		if (terminalObject == null) {
			return null;
		}
		if (terminalObject instanceof ICardTerminal) {
			ICardTerminal terminal = (ICardTerminal) terminalObject;
			return (SmartcardDevice) terminal.getAttribute(attrDevice);
		}
		// The whole terminal name must match, because matches() is used. For example, "Reader.*"
		// matches "Reader 01", but "Reader" does not. The first device in listDevices order wins,
		// and an invalid regex makes Pattern.compile throw PatternSyntaxException.
		if (terminalObject instanceof String) {
			Pattern terminalPattern = Pattern.compile((String) terminalObject);
			Iterator<SmartcardDevice> it = listDevices(null);
			while (it.hasNext()) {
				SmartcardDevice device = it.next();
				if (terminalPattern.matcher(
						device.getCardTerminal().getName()).matches()) {
					return device;
				}
			}
		}
		return null;
	}

	/**
	 * Convenience entry that wraps the terminal in args; this relies on basicCreateInstance
	 * producing SmartcardDevice.
	 */
	public SmartcardDevice createInstance(ICardTerminal terminal)
			throws ObjectCreationException {
		IArgs args = Args.create();
		args.put(ATTR_CARD_TERMINAL, terminal);
		return createInstance(args);
	}

	@Override
	protected void declareApplicationDescriptors(List<IApplicationDescriptor> apps) {
		// Each factory is bound to this provider. Only the signer and decryptor get a license
		// account supplier. The signer uses the shared configurable policy, and the other three
		// use NoPolicy.
		super.declareApplicationDescriptors(apps);
		// signer
		CommonSecurityApplicationFactory descriptor = new SmartcardSignerFactory();
		descriptor.setDeviceProvider(this);
		descriptor
				.setLicenseAccountSupplier(() -> declareLicenseAccountSign());
		descriptor.setPolicy(signerPolicy);
		descriptor.setType(ISigner.class);
		apps.add(descriptor);
		// authenticator
		descriptor = new SmartcardAuthenticatorFactory();
		descriptor.setDeviceProvider(this);
		descriptor
				.setPolicy(new NoPolicy(this));
		descriptor.setType(IAuthenticator.class);
		apps.add(descriptor);
		// decryptor
		descriptor = new SmartcardDecryptorFactory();
		descriptor.setDeviceProvider(this);
		descriptor.setLicenseAccountSupplier(() -> declareLicenseAccountDecrypt());
		descriptor.setPolicy(new NoPolicy(this));
		descriptor.setType(IDecryptor.class);
		apps.add(descriptor);
		// principal reader
		descriptor = new SmartcardPrincipalReaderFactory();
		descriptor.setDeviceProvider(this);
		descriptor.setPolicy(new NoPolicy(this));
		descriptor.setType(IPrincipalReader.class);
		apps.add(descriptor);
	}

	protected ILicenseAccount declareLicenseAccountDecryptBasic() {
		return getLicenseProduct().getAccount(
				"de.obvara.security.app.decrypt.account");
	}

	protected ILicenseAccount declareLicenseAccountSignBasic() {
		ILicenseAccount account = getLicenseProduct().getAccount(
				"de.obvara.security.app.sign.account");
		// The sign account defaults to 10 uses per minute.
		account.setDefaultValueUnit(10, LicensePropertyUnit.PER_MINUTE);
		return account;
	}

	protected LicenseProduct declareLicenseProduct() {
		return LicenseTools.createProduct(this,
				"de.obvara.security.device.smartcard");
	}

	@Override
	@PostConstruct
	public void init() {
		super.init();
		// The defaults come from the smartcard environment and configuration can override them.
		// API secrets are allowed unless PIN entry is enforced, and cached secrets follow the
		// PIN-cache setting. SmartcardPrincipal copies the cache flag for key owners.
		setAllowSecretFromAPI(ElementTools.getBool(getConfiguration(),
				"allowSecretFromApi",
				!SmartcardEnvironment.get().isEnforcePinEntry()));
		setAllowSecretFromCache(ElementTools.getBool(getConfiguration(),
				"allowSecretFromCache",
				SmartcardEnvironment.get().isEnablePinCache()));
		// sign policy
		IElement policyElement = ElementTools.getPathElement(getConfiguration(),
				new String[] { "policies", "signer" });
		// A bad signer policy raises IllegalArgumentException, so init aborts before the provider
		// is registered.
		if (policyElement != null) {
			try {
				signerPolicy.configure(policyElement);
			} catch (ConfigurationException e) {
				throw new IllegalArgumentException(e);
			}
		}
		// finally add provider
		DeviceProviderRegistry.get().registerDeviceProvider(this);
	}

	/**
	 * Maps the old and new terminals to devices and fires an ATTR_DEVICES change with this
	 * provider as source. If device creation fails, no event is fired at all.
	 */
	protected void onCardSystemChanged(AttributeChangedEvent event) {
		try {
			SmartcardDevice oldDevice = createInstance((ICardTerminal) event
					.getOldValue());
			SmartcardDevice newDevice = createInstance((ICardTerminal) event
					.getNewValue());
			triggerEvent(new AttributeChangedEvent(this, ATTR_DEVICES,
					oldDevice, newDevice));
		} catch (ObjectCreationException e) {
		}
	}

	@Override
	protected void removeNotificationDependencies() {
		// Mirrors addNotificationDependencies by removing the same listener instance.
		super.removeNotificationDependencies();
		ICardSystem cardSystem = CardSystem.get();
		cardSystem.removeNotificationListener(AttributeChangedEvent.ID,
				listenCardSystemChanged);
	}

	@Override
	protected void updateDevices() {
		super.updateDevices();
		// Clearing first drops devices of terminals that have disappeared, and then one device is
		// registered per current terminal. A terminal whose device cannot be created is logged and
		// skipped, and the remaining terminals are still processed.
		basicClearDevices();
		ICardSystem cardSystem = CardSystem.get();
		ICardTerminal[] terminals = cardSystem.getCardTerminals();
		for (int i = 0; i < terminals.length; i++) {
			try {
				basicRegisterDevice(createInstance(terminals[i]));
			} catch (ObjectCreationException e) {
				Log.warn("can't create smartcard device", e);
			}
		}
	}

}
