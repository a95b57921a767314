/*
 * Provides the dispatch smartcard device. On init it derives its PIN-secret policy from the
 * smartcard environment and registers itself. It then creates and registers one dispatch device
 * and looks up the per-terminal SmartcardDeviceProvider that the dispatching relies on. It
 * declares three application factories, for signer, authenticator and decryptor. Each is tied to a
 * card application type and an args key for the certificate identifier. The factories call
 * createSmartcardDevice to get a device for the terminal of the card they selected.
 */
package de.obvara.security.device.smartcard.device;

import de.obvara.security.app.IApplicationDescriptor;
import de.obvara.security.app.NoPolicy;
import de.obvara.security.app.authentication.IAuthenticator;
import de.obvara.security.app.decryption.IDecryptor;
import de.obvara.security.app.signature.CommonSignerPolicy;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.device.DeviceProviderRegistry;
import de.obvara.security.device.DeviceTools;
import de.obvara.security.device.common.CommonDeviceProvider;
import de.obvara.security.smartcard.app.common.IAuthenticateApplication;
import de.obvara.security.smartcard.app.common.IDecryptApplication;
import de.obvara.security.smartcard.app.common.ISignApplication;
import de.obvara.security.smartcard.card.ICardTerminal;
import de.obvara.security.smartcard.environment.SmartcardEnvironment;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import jakarta.annotation.PostConstruct;

import java.util.List;

public class DispatchSmartcardDeviceProvider extends
		CommonDeviceProvider<DispatchSmartcardDevice> {

	/**
	 * Set by the lookup in init. It stays null until then, and createSmartcardDevice and listing
	 * principals both depend on it.
	 */
	private SmartcardDeviceProvider smartcardDeviceProvider;

	@Override
	protected DispatchSmartcardDevice basicCreateInstance(IArgs args)
			throws ObjectCreationException {
		return new DispatchSmartcardDevice(this, getId(args));
	}

	public SmartcardDevice createSmartcardDevice(ICardTerminal terminal) throws ObjectCreationException {
		return getSmartcardDeviceProvider().createInstance(terminal);
	}

	@Override
	protected void declareApplicationDescriptors(List<IApplicationDescriptor> apps) {
		// The base declarations are kept and the three dispatch factories are added after them.
		super.declareApplicationDescriptors(apps);

		DispatchSmartcardAppFactory descriptor = new DispatchSmartcardAppFactory();
		descriptor.setDeviceProvider(this);
		descriptor.setCardApplicationType(ISignApplication.class);
		// Signer and authenticator read the same "signerIdentifier" key, so one identifier selects
		// the certificate for both.
		descriptor.setCertificateIdentifierArgName("signerIdentifier");
		CommonSignerPolicy policy = new CommonSignerPolicy(this);
		descriptor.setPolicy(policy);
		descriptor.setType(ISigner.class);
		apps.add(descriptor);

		descriptor = new DispatchSmartcardAppFactory();
		descriptor.setDeviceProvider(this);
		descriptor.setCardApplicationType(IAuthenticateApplication.class);
		descriptor.setCertificateIdentifierArgName("signerIdentifier");
		descriptor.setPolicy(new NoPolicy(this));
		descriptor.setType(IAuthenticator.class);
		apps.add(descriptor);

		descriptor = new DispatchSmartcardAppFactory();
		descriptor.setDeviceProvider(this);
		descriptor.setCardApplicationType(IDecryptApplication.class);
		// The decryptor uses its own "decryptorIdentifier" key for its certificate filter.
		descriptor.setCertificateIdentifierArgName("decryptorIdentifier");
		descriptor.setPolicy(new NoPolicy(this));
		descriptor.setType(IDecryptor.class);
		apps.add(descriptor);

	}

	public SmartcardDeviceProvider getSmartcardDeviceProvider() {
		return smartcardDeviceProvider;
	}

	@PostConstruct
	@Override
	public void init() {
		super.init();
		// Secrets passed in through the API are accepted only when the environment does not
		// enforce PIN entry.
		setAllowSecretFromAPI(! SmartcardEnvironment.get().isEnforcePinEntry());
		setAllowSecretFromCache(SmartcardEnvironment.get().isEnablePinCache());
		DeviceProviderRegistry.get().registerDeviceProvider(this);
		try {
			// init cannot throw the checked creation exception, so a failure to create the device
			// or find the provider is rethrown unchecked.
			registerDevice(createInstance(Args.create()));
			SmartcardDeviceProvider provider = DeviceTools
					.lookupDeviceProvider(SmartcardDeviceProvider.class);
			setSmartcardDeviceProvider(provider);
		} catch (ObjectCreationException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public void setSmartcardDeviceProvider(
			SmartcardDeviceProvider smartcardDeviceProvider) {
		this.smartcardDeviceProvider = smartcardDeviceProvider;
	}

}
