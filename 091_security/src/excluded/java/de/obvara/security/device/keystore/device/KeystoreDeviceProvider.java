/*
 * Supplies the single keystore device and declares the four applications it offers: a signer with
 * CommonSignerPolicy, and an authenticator, encryptor and decryptor with NoPolicy.
 * KeystoreDevice.initSecurityApplication maps each of these descriptors to its keystore factory.
 * The static initializer installs the keystore license product once per class load. init registers
 * this provider with the global registry, then creates and registers its device. After that, the
 * provider can be found by others, for example when DispatchKeystoreDeviceProvider resolves its
 * default provider.
 */
package de.obvara.security.device.keystore.device;

import de.obvara.security.app.CommonSecurityApplicationDescriptor;
import de.obvara.security.app.ISecurityApplicationDescriptor;
import de.obvara.security.app.NoPolicy;
import de.obvara.security.app.authentication.IAuthenticator;
import de.obvara.security.app.decryption.IDecryptor;
import de.obvara.security.app.encryption.IEncryptor;
import de.obvara.security.app.signature.CommonSignerPolicy;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.device.DeviceProviderRegistry;
import de.obvara.security.device.common.CommonDeviceProvider;
import de.obvara.tools.license.LicenseProduct;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.List;

import javax.annotation.PostConstruct;

public class KeystoreDeviceProvider
        extends CommonDeviceProvider<KeystoreDevice, KeystoreDeviceProvider.KeystoreDeviceParams> {

    protected class KeystoreDeviceParams extends DeviceParams {

        protected KeystoreDeviceParams() {
            super(KeystoreDeviceProvider.this);
        }
    }

    static {
        // The license product id is shared with KeystoreDevice.LIC_PRODUCT, so the sign accounts
        // there belong to this product.
        LicenseProduct lp = new LicenseProduct();
        lp.setId(KeystoreDevice.LIC_PRODUCT);
        lp.setVersion("7.1.13"); //$NON-NLS-1$
        lp.install();
    }

    public KeystoreDeviceProvider() {
        // "keystore" is the name this provider passes to its superclass.
        super("keystore");
    }

    @Override
    protected KeystoreDevice basicCreateDevice(KeystoreDeviceParams params) {
        // Every call builds a device with id "unique". The params object is not read.
        return new KeystoreDevice(this, "unique");
    }

    @Override
    protected void declareSecurityApplicationDescriptors(
            List<ISecurityApplicationDescriptor> result) {
        // The order in which descriptors are added is the order they appear in the list. Each one
        // carries this provider and its policy.
        super.declareSecurityApplicationDescriptors(result);
        CommonSecurityApplicationDescriptor desc = new CommonSecurityApplicationDescriptor();
        desc.setProvider(this);
        desc.setPolicy(new CommonSignerPolicy());
        desc.setType(ISigner.class);
        result.add(desc);

        desc = new CommonSecurityApplicationDescriptor();
        desc.setProvider(this);
        desc.setPolicy(new NoPolicy());
        desc.setType(IAuthenticator.class);
        result.add(desc);

        desc = new CommonSecurityApplicationDescriptor();
        desc.setProvider(this);
        desc.setPolicy(new NoPolicy());
        desc.setType(IEncryptor.class);
        result.add(desc);

        desc = new CommonSecurityApplicationDescriptor();
        desc.setProvider(this);
        desc.setPolicy(new NoPolicy());
        desc.setType(IDecryptor.class);
        result.add(desc);
    }

    @PostConstruct
    public void init() throws ObjectCreationException {
        // The provider registers itself before its device is created, so it is already listed when
        // the device is registered.
        DeviceProviderRegistry.get().registerDeviceProvider(this);
        registerDevice(createDevice(new KeystoreDeviceParams()));
    }
}
