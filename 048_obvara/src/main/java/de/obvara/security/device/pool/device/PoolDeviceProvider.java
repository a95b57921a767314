package de.obvara.security.device.pool.device;

import de.obvara.security.app.IApplicationDescriptor;
import de.obvara.security.app.common.CommonSecurityApplicationFactory;
import de.obvara.security.app.signature.CommonSignerPolicy;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.device.DeviceProviderRegistry;
import de.obvara.security.device.common.CommonDeviceProvider;
import de.obvara.security.device.pool.app.PoolSignerFactory;
import de.obvara.security.device.pool.impl.GenericPool;
import de.obvara.security.device.pool.impl.IPoolListener;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.license.ILicenseAccount;
import de.obvara.tools.license.LicenseProduct;
import de.obvara.tools.license.LicensePropertyUnit;
import de.obvara.tools.license.LicenseTools;
import de.obvara.tools.reflect.ObjectCreationException;

import jakarta.annotation.PostConstruct;

import java.util.List;

/**
 * An implementation of a {@link IDeviceProvider} to create and initialize a
 * {@link PoolDevice} from a configuration using a factory pattern.
 * 
 */
public class PoolDeviceProvider extends CommonDeviceProvider<PoolDevice> {

	/**
	 * A single signer policy shared by every signer descriptor of this provider, configured in
	 * init.
	 */
	private final CommonSignerPolicy signerPolicy = new CommonSignerPolicy(this);

	public PoolDeviceProvider() {
		super("pool");
	}

	@Override
	protected PoolDevice basicCreateInstance(IArgs args)
			throws ObjectCreationException {
		PoolDevice device = new PoolDevice(this, getId(args));
		// Pool and listener are taken from args and may be null when they are missing.
		device.setPool((GenericPool) ArgTools.getObject(args, "pool", null));
		device.setPoolListener((IPoolListener) ArgTools.getObject(args,
				"poolListener", null));
		return device;
	}

	/**
	 * Add the information about the app types available.
	 * 
	 * Subclasses may override here and add additional app types.
	 */
	@Override
	protected void declareApplicationDescriptors(
			List<IApplicationDescriptor> apps) {
		super.declareApplicationDescriptors(apps);

		CommonSecurityApplicationFactory descriptor = new PoolSignerFactory();
		descriptor.setDeviceProvider(this);
		// The license account is resolved lazily, on each request, instead of at declaration time.
		descriptor.setLicenseAccountSupplier(() -> {
			return declareLicenseAccountSign();
		});
		descriptor.setPolicy(signerPolicy);
		descriptor.setType(ISigner.class);
		apps.add(descriptor);
	}

	protected ILicenseAccount declareLicenseAccountSignBasic() {
		ILicenseAccount account = getLicenseProduct().getAccount(
				"de.obvara.security.app.sign.account");
		// Default sign quota of 10 per minute when the license gives no value.
		account.setDefaultValueUnit(10, LicensePropertyUnit.PER_MINUTE);
		return account;
	}

	/**
	 * The description of the license requirements for this device.
	 * 
	 * Subclasses may override here and add configure a specific
	 * {@link ILicenseNode}.
	 * 
	 * @return The documentation for this license configuration
	 */
	protected LicenseProduct declareLicenseProduct() {
		return LicenseTools.createProduct(this, PoolDevice.LIC_PRODUCT);
	}

	@Override
	@PostConstruct
	public void init() {
		super.init();
		// An optional "policies/signer" element configures the signer policy; a bad configuration
		// fails init with an unchecked exception.
		IElement policyElement = ElementTools.getPathElement(
				getConfiguration(), new String[] { "policies", "signer" });
		if (policyElement != null) {
			try {
				signerPolicy.configure(policyElement);
			} catch (ConfigurationException e) {
				throw new IllegalArgumentException(e);
			}
		}
		// Registration happens last, so the provider is only visible after its policy is
		// configured.
		DeviceProviderRegistry.get().registerDeviceProvider(this);
	}
}
