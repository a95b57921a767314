/*
 * Creates sign-me signers through the generic signer factory mechanism. The device is taken from
 * the "device" argument via DeviceTools, with SignMeDeviceProvider also given, and the device
 * builds the ISigner application from the same arguments. Digest algorithms come from
 * SignMeSigner, and PKCS#1 is always reported as supported.
 */
package de.obvara.security.device.signme.processor;

import de.obvara.security.app.signature.ISigner;
import de.obvara.security.device.DeviceTools;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.processor.CommonSignerFactory;
import de.obvara.security.device.signme.app.signature.SignMeSigner;
import de.obvara.security.device.signme.device.SignMeDeviceProvider;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.Collection;

/**
 * Factory bean to create
 * {@link de.obvara.security.device.signme.app.signature.SignMeSigner}s.
 */
public class SignMeDigestSignerFactory extends CommonSignerFactory {

    /**
     * The fully qualified class name serves as the factory id.
     */
    public static final String ID = SignMeDigestSignerFactory.class.getName();

    @Override
    protected Object basicCreateInstance(IArgs args) throws ObjectCreationException {
        IDevice device = DeviceTools.getDevice(args, "device", SignMeDeviceProvider.class);
        // The application is requested by the ISigner interface name; a device returning another
        // type fails the cast with ClassCastException.
        return (ISigner) device.createApplication(ISigner.class.getName(), args);
    }

    @Override
    public Collection<String> getSupportedHashAlgorithmNames() {
        return SignMeSigner.SUPPORTED_DIGEST_ALGORITHMS;
    }

    @Override
    public boolean supportsPkcs1() {
        return true;
    }

}
