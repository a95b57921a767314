/*
 * Supplies PKCS#11 devices under the provider name "pkcs11" and resolves module names through a
 * ModuleRegistry. The registry is either injected or built from the configuration's modules
 * element. Each configured device element becomes creation arguments for a Pkcs11Device. The
 * provider also declares a signer factory tied to itself and a rate-limited signing license
 * account, and registers itself with the global DeviceProviderRegistry once initialized.
 */
package de.obvara.security.device.pkcs11.device;

import de.obvara.security.app.IApplicationDescriptor;
import de.obvara.security.app.common.CommonSecurityApplicationFactory;
import de.obvara.security.app.signature.CommonSignerPolicy;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.device.DeviceProviderRegistry;
import de.obvara.security.device.common.CommonDeviceProvider;
import de.obvara.security.device.pkcs11.ModuleRegistry;
import de.obvara.security.device.pkcs11.Pkcs11Exception;
import de.obvara.security.device.pkcs11.app.Pkcs11SignerFactory;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.license.ILicenseAccount;
import de.obvara.tools.license.LicenseProduct;
import de.obvara.tools.license.LicensePropertyUnit;
import de.obvara.tools.license.LicenseTools;
import de.obvara.tools.reflect.ObjectCreationException;

import jakarta.annotation.PostConstruct;

import java.nio.file.Path;
import java.util.Iterator;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public class Pkcs11DeviceProvider extends CommonDeviceProvider<Pkcs11Device>
{
	private static final String LIC_PRODUCT = "de.obvara.security.device.pkcs11";

	private ModuleRegistry moduleRegistry;

	@Autowired
	public void setModuleRegistry(ModuleRegistry moduleRegistry) {
		this.moduleRegistry = moduleRegistry;
	}

	/**
	 * Pkcs11Device.resolveSlot calls this with its module argument. If no registry was injected
	 * and no modules element was configured, moduleRegistry is still null here.
	 */
	public iaik.pkcs.pkcs11.Module getModule(String name) throws Pkcs11Exception {
		return moduleRegistry.getModule(name);
	}

	public Pkcs11DeviceProvider() {
		super("pkcs11"); // NON-NLS
	}

	@Override
	@PostConstruct
	public void init() {
		super.init();
		// Runs after the superclass init, so the provider is registered only once it is
		// initialized.
		DeviceProviderRegistry.get().registerDeviceProvider(this);
	}

	/**
	 * Without an injected registry (the desktop's container injects none) the modules come from
	 * the configuration: <code>&lt;modules&gt;&lt;module name="..." path="..."/&gt;&lt;/modules&gt;</code>,
	 * the tokens from <code>&lt;devices&gt;&lt;device id="..." module="..." tokenLabel="..."
	 * userPin="..."/&gt;&lt;/devices&gt;</code>.
	 */
	@Override
	public void configure(IElement element) throws ConfigurationException {
		IElement elModules = element.element("modules");
		if (elModules != null) {
			// An injected registry is kept, and the configured modules are added to it rather than
			// replacing it.
			if (moduleRegistry == null) {
				moduleRegistry = new ModuleRegistry();
			}
			Iterator<IElement> itModules = elModules.elementIterator("module");
			while (itModules.hasNext()) {
				IElement elModule = itModules.next();
				try {
					// A registration failure is rethrown as a ConfigurationException and stops the
					// rest of the configuration.
					moduleRegistry.registerModule(elModule.attributeValue("name", null),
							Path.of(elModule.attributeValue("path", null)));
				} catch (Pkcs11Exception e) {
					throw new ConfigurationException(e);
				}
			}
		}
		// Modules are registered before the superclass configuration runs.
		super.configure(element);
	}

	@Override
	protected void configureDevice(IElement elDevice) throws ConfigurationException {
		IArgs args = Args.create();
		// Only these five attributes are copied, and absent ones are left out entirely.
		// Pkcs11Device.configure then uses its own defaults, such as an empty PIN or slot -1, so
		// at least a token label or a slot must be given.
		for (String name : new String[] { ARG_ID, Pkcs11Device.ARG_MODULE, Pkcs11Device.ARG_SLOT,
				Pkcs11Device.ARG_TOKEN_LABEL, Pkcs11Device.ARG_USER_PIN }) {
			String value = elDevice.attributeValue(name, null);
			if (value != null) {
				args.put(name, value);
			}
		}
		try {
			createInstance(args);
		} catch (ObjectCreationException e) {
			throw new ConfigurationException(e);
		}
	}

	@Override
	protected Pkcs11Device basicCreateInstance(IArgs args) throws ObjectCreationException {
		// Only the id is used here; the module, slot, token label and PIN are read later by
		// Pkcs11Device.configure.
		return new Pkcs11Device(this, getId(args));
	}

	@Override
	protected void declareApplicationDescriptors(List<IApplicationDescriptor> apps) {
		super.declareApplicationDescriptors(apps);
		CommonSecurityApplicationFactory applicationFactory = new Pkcs11SignerFactory();
		applicationFactory.setDeviceProvider(this);
		// The supplier defers declaring the signing account until the factory asks for it.
		applicationFactory.setLicenseAccountSupplier(() -> declareLicenseAccountSign());
		applicationFactory.setPolicy(new CommonSignerPolicy(this));
		applicationFactory.setType(ISigner.class);
		((List) apps).add(applicationFactory);
	}

	protected ILicenseAccount declareLicenseAccountSignBasic() {
		ILicenseAccount licenseAccount = getLicenseProduct().getAccount("de.obvara.security.app.sign.account");
		// Sets the signing account's default value to 10 per minute.
		licenseAccount.setDefaultValueUnit(10, LicensePropertyUnit.PER_MINUTE);
		return licenseAccount;
	}

	protected LicenseProduct declareLicenseProduct() {
		return LicenseTools.createProduct(this, LIC_PRODUCT);
	}

}
