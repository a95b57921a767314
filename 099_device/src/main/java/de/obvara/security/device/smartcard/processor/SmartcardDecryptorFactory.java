/*
 * Builds decryptors by taking the default device of the smartcard dispatch provider and asking
 * that device to create the application registered under the decryptor interface name, passing the
 * creation arguments on unchanged. The same factory also supplies a certificate provider that
 * covers all smartcard certificates.
 */
package de.obvara.security.device.smartcard.processor;

import de.obvara.security.app.decryption.IDecryptor;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.certificate.provider.ICertificateProviderSupport;
import de.obvara.security.device.DeviceTools;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.processor.CommonDecryptorFactory;
import de.obvara.security.device.smartcard.device.DispatchSmartcardDeviceProvider;
import de.obvara.security.smartcard.certificate.SmartcardAllCertificateProvider;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * A factory creating device based {@link IDecryptor}s.
 * 
 * 
 */
public class SmartcardDecryptorFactory extends CommonDecryptorFactory implements
		ICertificateProviderSupport {

	static public final String ID = SmartcardDecryptorFactory.class.getName();

	@Override
	protected Object basicCreateInstance(IArgs args)
			throws ObjectCreationException {
		IDevice device = createDevice(args);
		return (IDecryptor) device.createApplication(
				IDecryptor.class.getName(), args);
	}

	/**
	 * The args are ignored, so every call asks DeviceTools for the same default device; the method
	 * is protected and not final, so a subclass can override it to choose a different device.
	 */
	protected IDevice createDevice(IArgs args) throws ObjectCreationException {
		return DeviceTools.getDefaultDevice(DispatchSmartcardDeviceProvider.class);
	}

	public ICertificateProvider getCertificateProvider() {
		// Each call builds a new provider instance.
		return new SmartcardAllCertificateProvider();
	}

}
