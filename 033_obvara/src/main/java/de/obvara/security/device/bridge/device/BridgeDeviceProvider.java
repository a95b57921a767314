/*
 * Creates BridgeDevice instances, each named by the id taken from the creation arguments. It also
 * declares a signer application whose policy and license account are tied to this provider, and a
 * license product under the bridge device's product key. After container initialisation it
 * registers itself in the global device provider registry.
 */
package de.obvara.security.device.bridge.device;

import de.obvara.security.app.IApplicationDescriptor;
import de.obvara.security.app.common.CommonSecurityApplicationFactory;
import de.obvara.security.app.signature.CommonSignerPolicy;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.device.DeviceProviderRegistry;
import de.obvara.security.device.bridge.app.signature.BridgeSignerFactory;
import de.obvara.security.device.common.CommonDeviceProvider;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.license.ILicenseAccount;
import de.obvara.tools.license.LicenseProduct;
import de.obvara.tools.license.LicensePropertyUnit;
import de.obvara.tools.license.LicenseTools;
import de.obvara.tools.reflect.ObjectCreationException;

import jakarta.annotation.PostConstruct;

import java.util.List;

public class BridgeDeviceProvider extends CommonDeviceProvider<BridgeDevice> {

    @Override
    protected BridgeDevice basicCreateInstance(IArgs args) throws ObjectCreationException {
        return new BridgeDevice(this, getId(args));
    }

    @Override
    protected void declareApplicationDescriptors(List<IApplicationDescriptor> apps) {
        super.declareApplicationDescriptors(apps);

        // The license account is passed as a supplier, so declareLicenseAccountSign runs only when
        // the descriptor asks for it, not during this declaration.
        CommonSecurityApplicationFactory descriptor = new BridgeSignerFactory();
        descriptor.setDeviceProvider(this);
        descriptor.setLicenseAccountSupplier(() -> declareLicenseAccountSign());
        CommonSignerPolicy signerPolicy = new CommonSignerPolicy(this);
        descriptor.setPolicy(signerPolicy);
        descriptor.setType(ISigner.class);
        apps.add(descriptor);
    }

    protected ILicenseAccount declareLicenseAccountSignBasic() {
        ILicenseAccount account = getLicenseProduct().getAccount(
                "de.obvara.security.app.sign.account");
        // Gives the sign account a default of 10 per minute, used wherever no other value for the
        // account is supplied.
        account.setDefaultValueUnit(10,
                LicensePropertyUnit.PER_MINUTE);
        return account;

    }

    protected LicenseProduct declareLicenseProduct() {
        return LicenseTools.createProduct(this, BridgeDevice.LIC_PRODUCT);
    }

    @Override
    @PostConstruct
    public void init() {
        super.init();
        // Runs after super.init, so the provider is fully initialised before the registry exposes
        // it to other code.
        DeviceProviderRegistry.get().registerDeviceProvider(this);
    }

}
