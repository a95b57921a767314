/*
 * Supplies decryptors that run on the default device registered for
 * DispatchKeystoreDeviceProvider. It also supplies a certificate provider that offers only
 * certificates fit for that use. basicCreateInstance resolves the device and asks it for an
 * IDecryptor application built from the creation args. getCertificateProvider wraps
 * IdCertificateProvider in a preselection restricted to decryption certificates.
 */
package de.obvara.security.device.keystore.processor;

import de.obvara.security.app.decryption.IDecryptor;
import de.obvara.security.certificate.filter.standard.X509CertificateSelector;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.certificate.provider.ICertificateProviderSupport;
import de.obvara.security.certificate.provider.standard.IdCertificateProvider;
import de.obvara.security.certificate.provider.standard.PreselectCertificateProvider;
import de.obvara.security.device.DeviceTools;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.keystore.device.DispatchKeystoreDeviceProvider;
import de.obvara.security.device.processor.CommonDecryptorFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * Simple "plugin wrapper" for {@link IDecryptor}.
 * <p>
 * This specific vendor {@link IDecryptor} returned will work on a basic {@link KeyStore} uniquely
 * identified by the configuration parameters.
 * 
 */
public class KeyStoreDecryptorFactory extends CommonDecryptorFactory implements ICertificateProviderSupport {

	public static final String ID = KeyStoreDecryptorFactory.class.getName();

	public KeyStoreDecryptorFactory() {
		super();
	}

	@Override
	protected Object basicCreateInstance(IArgs args) throws ObjectCreationException {
		// Unlike the signer factory, the device here is always the default one and is never read
		// from the args; the args go only to the application.
		IDevice device = DeviceTools.getDefaultDevice(DispatchKeystoreDeviceProvider.class);
		// The cast is checked at runtime, so a device returning another type fails with
		// ClassCastException rather than ObjectCreationException.
		return (IDecryptor) device.createApplication(IDecryptor.class.getName(), args);
	}

	@Override
	public ICertificateProvider getCertificateProvider() {
		X509CertificateSelector selector = new X509CertificateSelector();
		// Decryption needs the private key, so only certificates whose private key is reachable
		// are selected.
		selector.setPrivateKeyAccessible(true);
		selector.setSecurityApplication("decryption");
		return new PreselectCertificateProvider(selector, IdCertificateProvider.get());
	}

}
