/*
 * Creates UPRegDevice instances and declares one signing application for them: a
 * UPRegSignerFactory bound to this provider, licensed through the sign account and governed by a
 * CommonSignerPolicy. init registers the provider with the registry returned by
 * DeviceProviderRegistry.get(), so devices can be looked up only after it has run.
 */
package de.obvara.security.device.upreg;

import de.obvara.security.app.IApplicationDescriptor;
import de.obvara.security.app.common.CommonSecurityApplicationFactory;
import de.obvara.security.app.signature.CommonSignerPolicy;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.device.DeviceProviderRegistry;
import de.obvara.security.device.common.CommonDeviceProvider;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.license.ILicenseAccount;
import de.obvara.tools.license.LicenseProduct;
import de.obvara.tools.license.LicensePropertyUnit;
import de.obvara.tools.license.LicenseTools;
import de.obvara.tools.reflect.ObjectCreationException;

import jakarta.annotation.PostConstruct;

import java.util.List;

public class UPRegDeviceProvider extends CommonDeviceProvider<UPRegDevice> {

	@Override
	protected UPRegDevice basicCreateInstance(IArgs args)
			throws ObjectCreationException {
		// The device id is read from the creation arguments.
		String id = getId(args);
		return new UPRegDevice(this, id);
	}

	@Override
	protected void declareApplicationDescriptors(
			List<IApplicationDescriptor> apps) {
		super.declareApplicationDescriptors(apps);
		{
			final CommonSecurityApplicationFactory signerApp = new UPRegSignerFactory();
			signerApp.setDeviceProvider(this);
			// The license account is obtained by calling declareLicenseAccountSign whenever the
			// factory asks for it.
			signerApp.setLicenseAccountSupplier(this::declareLicenseAccountSign);
			signerApp.setType(ISigner.class);
			signerApp.setPolicy(new CommonSignerPolicy(this));
			apps.add(signerApp);
		}
	}

	/**
	 * Basic account for signing, limited to 10 per minute by default.
	 *
	 * @return account to be used by signer applications.
	 */
	protected ILicenseAccount declareLicenseAccountSignBasic() {
		final ILicenseAccount account = getLicenseProduct()
				.getAccount("de.obvara.security.app.sign.account");
		account.setDefaultValueUnit(10, LicensePropertyUnit.PER_MINUTE);
		return account;
	}

	@Override
	protected LicenseProduct declareLicenseProduct() {
		// The product id is the same constant UPRegDevice declares.
		return LicenseTools.createProduct(this, UPRegDevice.LICENSE_PRODUCT_ID);
	}

	@Override
	@PostConstruct
	public void init() {
		super.init();
		// Registration comes after super.init, so the provider is initialized before the registry
		// can hand it out.
		DeviceProviderRegistry.get().registerDeviceProvider(this);
	}
}
