/*
 * Provides the "azure" device kind. It creates AzureDevice instances named from their arguments
 * and declares one application, a signer built by AzureSignerFactory. The signer policy is created
 * in the constructor and handed to that descriptor. It is configured from the "policies/signer"
 * configuration element during init, which registers the provider globally as its last step.
 * Licensing ties the signer to an account in the product named by AzureDevice.LIC_PRODUCT, with
 * default units of PER_MINUTE.
 */
package de.obvara.security.device.azure.device;

import de.obvara.security.app.IApplicationDescriptor;
import de.obvara.security.app.common.CommonSecurityApplicationFactory;
import de.obvara.security.app.signature.CommonSignerPolicy;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.device.DeviceProviderRegistry;
import de.obvara.security.device.azure.app.AzureSignerFactory;
import de.obvara.security.device.common.CommonDeviceProvider;
import de.obvara.tools.component.ConfigurationException;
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

public class AzureDeviceProvider extends CommonDeviceProvider<AzureDevice> {

	/**
	 * A single policy instance, so the descriptor declared below and the configuration applied in
	 * init act on the same object.
	 */
	private final CommonSignerPolicy signerPolicy;

	public AzureDeviceProvider() {
		super("azure");
		signerPolicy = new CommonSignerPolicy(this);
	}

	@Override
	protected AzureDevice basicCreateInstance(IArgs args)
			throws ObjectCreationException {
		// The device's name comes from the ID found in the arguments.
		return new AzureDevice(this, getId(args));
	}

	@Override
	protected void declareApplicationDescriptors(
			List<IApplicationDescriptor> apps) {
		super.declareApplicationDescriptors(apps);
		CommonSecurityApplicationFactory descriptor = new AzureSignerFactory();
		descriptor.setDeviceProvider(this);
		// The lambda defers the account lookup until the factory calls the supplier.
		descriptor.setLicenseAccountSupplier(() -> declareLicenseAccountSign());
		descriptor.setPolicy(signerPolicy);
		descriptor.setType(ISigner.class);
		apps.add(descriptor);
	}

	protected ILicenseAccount declareLicenseAccountSignBasic() {
		ILicenseAccount account = getLicenseProduct().getAccount(
				"de.obvara.security.app.sign.account");
		account.setDefaultValueUnit(-1,
				LicensePropertyUnit.PER_MINUTE);
		return account;
	}

	protected LicenseProduct declareLicenseProduct() {
		return LicenseTools.createProduct(this, AzureDevice.LIC_PRODUCT);
	}

	@Override
	@PostConstruct
	public void init() {
		super.init();
		IElement policyElement = ElementTools.getPathElement(
				getConfiguration(), new String[] { "policies", "signer" });
		// If the element is absent, the policy keeps the state it was constructed with.
		if (policyElement != null) {
			try {
				signerPolicy.configure(policyElement);
			} catch (ConfigurationException e) {
				// Rethrown unchecked because init declares no checked exceptions. This aborts init
				// before the provider is registered.
				throw new IllegalArgumentException(e);
			}
		}
		// Registration comes last, so the provider is registered only once its policy is
		// configured.
		DeviceProviderRegistry.get().registerDeviceProvider(this);
	}

}
