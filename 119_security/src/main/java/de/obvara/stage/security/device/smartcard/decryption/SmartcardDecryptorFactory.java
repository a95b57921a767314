/*
 * Builds smartcard-backed decryptors. It takes the default device from the dispatching smartcard
 * device provider and asks it for the application registered under the decryptor interface's class
 * name. The same factory reports which certificates such a device can offer.
 */
package de.obvara.stage.security.device.smartcard.decryption;

import com.rentatix.security.app.decryption.ICertificateSupportProcessorFactory;
import com.rentatix.security.device.common.decryption.CommonStageDecryptorFactory;

import de.obvara.security.app.decryption.IDecryptor;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.device.DeviceTools;
import de.obvara.security.device.IDevice;
import de.obvara.security.smartcard.certificate.SmartcardAllCertificateProvider;
import de.obvara.security.device.smartcard.device.DispatchSmartcardDeviceProvider;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;

public class SmartcardDecryptorFactory extends CommonStageDecryptorFactory
		implements ICertificateSupportProcessorFactory {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	public static final String ID = SmartcardDecryptorFactory.class.getName();

	protected Object basicCreateInstance(IArgs args)
			throws ObjectCreationException {
		// The args go on to the device unchanged, so the application it creates sees the same
		// values the factory received.
		return (IDecryptor) createDevice(args).createApplication(
				IDecryptor.class.getName(), args);
	}

	protected IDevice createDevice(IArgs args) throws ObjectCreationException {
		// The args are ignored, so every call resolves the same default smartcard device.
		return DeviceTools
				.getDefaultDevice(DispatchSmartcardDeviceProvider.class);
	}

	public ICertificateProvider getAvailableCertificates() {
		return new SmartcardAllCertificateProvider();
	}

}
