package de.obvara.security.device.deepsign.device;

import de.obvara.security.app.IApplicationDescriptor;
import de.obvara.security.app.NoPolicy;
import de.obvara.security.app.common.CommonSecurityApplicationFactory;
import de.obvara.security.app.principal.IPrincipalAdministration;
import de.obvara.security.app.signature.CommonSignerPolicy;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.device.DeviceProviderRegistry;
import de.obvara.security.device.common.CommonDeviceProvider;
import de.obvara.security.device.deepsign.app.principals.DeepSignPrincipalAdministrationFactory;
import de.obvara.security.device.deepsign.app.signature.DeepSignSignerFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.license.ILicenseAccount;
import de.obvara.tools.license.LicenseProduct;
import de.obvara.tools.license.LicenseTools;
import de.obvara.tools.reflect.ObjectCreationException;

import jakarta.annotation.PostConstruct;

import java.util.List;

/**
 * Provider for "deepsign" devices; it offers a signer (signing or sealing) and a principal
 * administration (web enrollment) and registers itself once initialized.
 */
public class DeepSignDeviceProvider extends CommonDeviceProvider<DeepSignDevice> {

	public DeepSignDeviceProvider() {
		super("deepsign");
	}

	@Override
	protected DeepSignDevice basicCreateInstance(IArgs args) throws ObjectCreationException {
		return new DeepSignDevice(this, getId(args));
	}

	@Override
	protected void declareApplicationDescriptors(List<IApplicationDescriptor> apps) {
		super.declareApplicationDescriptors(apps);
		CommonSecurityApplicationFactory descriptor = new DeepSignSignerFactory();
		descriptor.setDeviceProvider(this);
		// The supplier puts off the account lookup until the signer asks for it, so nothing is
		// looked up while the descriptors are declared.
		descriptor.setLicenseAccountSupplier(() -> declareLicenseAccountSign());
		descriptor.setPolicy(new CommonSignerPolicy(this));
		descriptor.setType(ISigner.class);
		apps.add(descriptor);

		descriptor = new DeepSignPrincipalAdministrationFactory();
		descriptor.setDeviceProvider(this);
		// The principal administration gets no policy checks and no licence account supplier.
		descriptor.setPolicy(new NoPolicy(this));
		descriptor.setType(IPrincipalAdministration.class);
		apps.add(descriptor);
	}

	/**
	 * The sign account; without a licence it grants nothing.
	 */
	@Override
	protected ILicenseAccount declareLicenseAccountSignBasic() {
		return getLicenseProduct().getAccount("de.obvara.security.app.sign.account");
	}

	@Override
	protected LicenseProduct declareLicenseProduct() {
		return LicenseTools.createProduct(this, DeepSignDevice.LIC_PRODUCT);
	}

	@Override
	@PostConstruct
	public void init() {
		super.init();
		// Registered only after super.init(), so the registry never holds a provider that has not
		// been initialized.
		DeviceProviderRegistry.get().registerDeviceProvider(this);
	}
}
