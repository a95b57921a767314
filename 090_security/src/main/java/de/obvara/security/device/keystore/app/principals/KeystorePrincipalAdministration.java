/*
 * Creates and deletes principals on a keystore device. createPrincipal generates a key pair, has
 * the certifier issue a certificate signed by a software signer holding the new private key, and
 * stores certificate, key pair and optional password on the device. It then reads the principal
 * back by matching its certificate. The key pair generator and certifier come from setters,
 * usually called by the factory, and must be set before createPrincipal runs. deletePrincipal
 * removes the first principal a filter selects.
 */
package de.obvara.security.device.keystore.app.principals;

import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.principal.CommonPrincipalAdministration;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.IX509PublicKeyCertificateOwner;
import de.obvara.security.certificate.creation.IKeyPairGenerator;
import de.obvara.security.device.DeviceTools;
import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.IPrincipalFilter;
import de.obvara.security.device.common.CommonDevice;
import de.obvara.security.device.key.IPublicKeyCertifier;
import de.obvara.security.device.keystore.device.KeystoreDevice;
import de.obvara.security.device.keystore.device.KeystorePrincipal;
import de.obvara.security.device.software.device.SoftwareDeviceProvider;
import de.obvara.security.device.software.device.SoftwareSigner;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.impl.Conversation;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.function.Throwing;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.util.Iterator;

public class KeystorePrincipalAdministration
		extends
			CommonPrincipalAdministration {

	/**
	 * The password used when storing a new principal.
	 */
	public final static String ARG_PASSWORD = "password";

	/**
	 * Args key under which the factory looks for a nested argument set to pass to the device's key
	 * pair generator factory; empty args are used when it is absent.
	 */
	public final static String ARG_KEYPAIRGENERATOR = "keyPairGenerator";

	/**
	 * Stays null unless setKeyPairGenerator is called, for example when the device has no
	 * generator factory.
	 */
	private IKeyPairGenerator keyPairGenerator;

	/**
	 * Stays null unless setCertifier is called; createCertificate needs it.
	 */
	private IPublicKeyCertifier certifier;

	public KeystorePrincipalAdministration(CommonDevice device) {
		super(device);
	}

	/**
	 * Narrows the device type, so construction with a device that is not a KeystoreDevice fails
	 * here with a ClassCastException.
	 */
	@Override
	protected KeystoreDevice basicGetDevice() {
		return (KeystoreDevice) super.basicGetDevice();
	}

	/**
	 * The factory's getOperations reports "create" only when this device flag is set.
	 */
	public boolean canCreate() {
		return basicGetDevice().isPrincipalStoreSupported();
	}

	/**
	 * The factory's getOperations reports "delete" only when this device flag is set.
	 */
	public boolean canDelete() {
		return basicGetDevice().isPrincipalDeleteSupported();
	}

	protected IX509PublicKeyCertificate createCertificate(KeyPair keyPair)
			throws SecurityApplicationException {
		// Passed to the certifier as a supplier, so the software signer is built only if the
		// certifier calls it. It signs with the new private key, so the certificate is signed by
		// the key pair it certifies.
		Throwing.Specific.Supplier<ISigner, Exception> signerSupplier = new Throwing.Specific.Supplier<ISigner, Exception>() {

			@Override
			public ISigner get() throws Exception {
				// Uses the first device listed by the software device provider.
				SoftwareDeviceProvider softwareDeviceProvider = (SoftwareDeviceProvider) DeviceTools
						.toDeviceProvider(SoftwareDeviceProvider.class);
				CommonDevice device = (CommonDevice) softwareDeviceProvider
						.listDevices(null).next();
				SoftwareSigner signer = new SoftwareSigner(device,
						keyPair.getPrivate());
				// Waits for authentication to finish, so the certifier gets a signer that is ready
				// to use.
				signer.authenticate().get();
				return signer;
			}
		};

		return getCertifier()
				.certify(keyPair.getPublic(), signerSupplier);

	}

	public IConversation<IPrincipal> createPrincipal()
			throws SecurityApplicationException {
		KeyPair keyPair;
		try {
			keyPair = getKeyPairGenerator().generateKeyPair();
		} catch (GeneralSecurityException e) {
			throw ExceptionTools.createTypedFromChain(e,
					SecurityApplicationException.class);
		}
		IX509PublicKeyCertificate certificate = createCertificate(keyPair);

		// Stays null when no password provider is set; the factory always sets one, but its value
		// can still be null.
		Secret password = null;
		if (getPasswordProvider() != null) {
			password = getPasswordProvider().getPassword();
		}
		basicGetDevice().principalStore(certificate, keyPair, password);

		// Re-reads the device and keeps the principal whose certificate equals the new one, so the
		// returned principal is the instance the device now lists.
		Iterator<IPrincipal> principals = getDevice()
				.listPrincipals(candidate -> {
					if (candidate instanceof IX509PublicKeyCertificateOwner) {
						IX509PublicKeyCertificate otherCert = ((IX509PublicKeyCertificateOwner) candidate)
								.getX509PublicKeyCertificate();
						return certificate.equals(otherCert);
					}
					return false;
				});
		if (principals.hasNext()) {
			IPrincipal principal = principals.next();
			return Conversation.completed(principal);
		}
		// Reached when the stored certificate does not show up in the device listing.
		throw new SecurityApplicationException("principal creation failed");
	}

	/**
	 * Only the first match is deleted; any further principals the filter selects remain.
	 */
	public void deletePrincipal(IPrincipalFilter filter)
			throws SecurityApplicationException {
		Iterator<IPrincipal> principals = basicGetDevice()
				.listPrincipals(filter);
		if (principals.hasNext()) {
			// Assumes the device lists KeystorePrincipal instances; the certificate identifies the
			// entry to delete.
			KeystorePrincipal principal = (KeystorePrincipal) principals.next();
			IX509PublicKeyCertificate certificate = principal
					.getX509PublicKeyCertificate();
			basicGetDevice().principalDelete(certificate);
		} else {
			throw new SecurityApplicationException("no principal found");
		}
	}

	public IPublicKeyCertifier getCertifier() {
		return certifier;
	}

	public IKeyPairGenerator getKeyPairGenerator() {
		return keyPairGenerator;
	}

	public void setCertifier(IPublicKeyCertifier certifier) {
		this.certifier = certifier;
	}

	public void setKeyPairGenerator(IKeyPairGenerator keyPairGenerator) {
		this.keyPairGenerator = keyPairGenerator;
	}
}
