/*
 * Registers the "pronext" device provider, which creates ProNEXTDevice instances and declares a
 * single signer application for them. The signer descriptor is built by ProNEXTSignerFactory and
 * bound to this provider, a CommonSignerPolicy and a lazily supplied license account. On
 * post-construction init the provider also installs a JCA DeviceBasedProvider and adds itself to
 * the DeviceProviderRegistry.
 */
package de.obvara.security.device.pronext.device;

import de.obvara.security.app.IApplicationDescriptor;
import de.obvara.security.app.common.CommonSecurityApplicationFactory;
import de.obvara.security.app.signature.CommonSignerPolicy;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.device.DeviceProviderRegistry;
import de.obvara.security.device.common.CommonDeviceProvider;
import de.obvara.security.device.pronext.app.signature.ProNEXTSignerFactory;
import de.obvara.security.jca.device.DeviceBasedProvider;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.license.ILicenseAccount;
import de.obvara.tools.license.LicenseProduct;
import de.obvara.tools.license.LicensePropertyUnit;
import de.obvara.tools.license.LicenseTools;
import de.obvara.tools.reflect.ObjectCreationException;

import jakarta.annotation.PostConstruct;

import java.security.Security;
import java.util.List;

public class ProNEXTDeviceProvider extends
		CommonDeviceProvider<ProNEXTDevice> {

	public ProNEXTDeviceProvider() {
		// The id is fixed here, before init registers this provider.
		setId("pronext");
	}

	@Override
	protected ProNEXTDevice basicCreateInstance(IArgs args)
			throws ObjectCreationException {
		return new ProNEXTDevice(this, this.getId(args));
	}

	@Override
	protected void declareApplicationDescriptors(
			List<IApplicationDescriptor> apps) {
		super.declareApplicationDescriptors(apps);

		// It is added after the inherited descriptors, so it comes after them in the list.
		CommonSecurityApplicationFactory descriptor = new ProNEXTSignerFactory();
		descriptor.setType(ISigner.class);
		descriptor.setDeviceProvider(this);
		// The supplier defers creating the license account until the descriptor asks for it.
		descriptor.setLicenseAccountSupplier(() -> declareLicenseAccountSign());
		descriptor.setPolicy(new CommonSignerPolicy(this));
		apps.add(descriptor);
	}

	protected ILicenseAccount declareLicenseAccountSignBasic() {
		ILicenseAccount account = this.getLicenseProduct().getAccount(
				"de.obvara.security.app.sign.account");
		// use 10 per minute
		account.setDefaultValueUnit(10, LicensePropertyUnit.PER_MINUTE);
		return account;
	}

	protected LicenseProduct declareLicenseProduct() {
		return LicenseTools.createProduct(this, "de.obvara.security.device.pronext");
	}

	@Override
	@PostConstruct
	public void init() {
		super.init();

		DeviceBasedProvider jcaProvider = new DeviceBasedProvider();
		// Security.addProvider appends to the end of the JCA preference list and returns -1
		// without change if a provider with the same name is already installed.
		Security.addProvider(jcaProvider);
		DeviceProviderRegistry.get().registerDeviceProvider(this);
	}

}
