/*
 * Acts as the factory for CscDevice and declares what the device type offers: a signer factory
 * application and a license product with a signing account. When the container calls init after
 * construction, the provider registers itself in the global device provider registry, which is how
 * devices of this type become available.
 */
package de.obvara.security.device.csc.device;

import de.obvara.security.app.IApplicationDescriptor;
import de.obvara.security.app.signature.CommonSignerFactory;
import de.obvara.security.app.signature.CommonSignerPolicy;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.device.DeviceProviderRegistry;
import de.obvara.security.device.common.CommonDeviceProvider;
import de.obvara.security.device.csc.app.signature.CscSignerFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.license.ILicenseAccount;
import de.obvara.tools.license.LicenseProduct;
import de.obvara.tools.license.LicensePropertyUnit;
import de.obvara.tools.license.LicenseTools;

import jakarta.annotation.PostConstruct;

import java.util.List;

public class CscDeviceProvider extends CommonDeviceProvider<CscDevice> {
    @Override
    protected CscDevice basicCreateInstance(IArgs args) {
        // The id read from the arguments becomes the device name.
        return new CscDevice(this, getId(args));
    }

    @Override
    protected void declareApplicationDescriptors(List<IApplicationDescriptor> applications) {
        super.declareApplicationDescriptors(applications);
        // The signer factory is bound to this provider, produces ISigner instances and uses a
        // common policy tied to this provider before it is listed as an application.
        CommonSignerFactory signerFactory = new CscSignerFactory();
        signerFactory.setDeviceProvider(this);
        signerFactory.setType(ISigner.class);
        signerFactory.setPolicy(new CommonSignerPolicy(this));
        applications.add(signerFactory);
    }

    /**
     * The signing account defaults to a rate of 10 per minute.
     */
    protected ILicenseAccount declareLicenseAccountSignBasic() {
        var account = getLicenseProduct().getAccount("de.obvara.security.app.sign.account");
        account.setDefaultValueUnit(10, LicensePropertyUnit.PER_MINUTE);
        return account;
    }

    protected LicenseProduct declareLicenseProduct() {
        return LicenseTools.createProduct(this, CscDevice.LIC_PRODUCT);
    }

    @Override
    @PostConstruct
    public void init() {
        // Registration follows the superclass init, so the provider is fully initialized before
        // the registry can hand it out.
        super.init();
        DeviceProviderRegistry.get().registerDeviceProvider(this);
    }
}
