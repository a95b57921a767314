package de.obvara.security.jca.device;

import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.IX509Principal;
import de.obvara.tools.crypto.Secret;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.ECKey;
import java.security.interfaces.RSAKey;

/**
 * An derived class of {@link PrivateKey} that can be used in JCA security
 * toolkit. An instance of {@link DevicePrivateKey} does not hold key material
 * but a reference to a {@link IX509Principal}.
 * <p>
 * During {@link DeviceSignatureSpi} access the password to the device (if
 * necessary) can be taken from here - in theory.
 * </p>
 * 
 */
public abstract class DevicePrivateKey implements PrivateKey {
	/**
	 * Create a new private key for the device and <code>signer</code>
	 * <code>alias</code> feeding with a given <code>password</code>.
	 * 
	 * @param device
	 * @param signer
	 * @param password
	 * @return The new reference
	 */
	public static DevicePrivateKey create(IDevice<?> device,
			IX509Principal signer, Secret password) {
		// Without a certificate the key type cannot be found, so no key is created.
		IX509PublicKeyCertificate signerCertificate = signer
				.getX509PublicKeyCertificate();
		if (signerCertificate == null) {
			return null;
		}
		// The key class follows the certificate's public key type; other types give null.
		if (signerCertificate.getPublicKey() instanceof RSAKey) {
			return new DevicePrivateKeyRSA(device, signer, password);
		} else if (signerCertificate.getPublicKey() instanceof ECKey) {
			return new DevicePrivateKeyEC(device, signer, password);
		}
		return null;
	}

	private final IDevice<?> device;
	private final IX509Principal principal;
	private final Secret password;

	protected DevicePrivateKey(IDevice<?> device, IX509Principal principal,
			Secret password) {
		super();
		this.device = device;
		this.principal = principal;
		this.password = password;
	}

	@Override
	public String getAlgorithm() {
		// Fails if the principal has no Java certificate.
		return getPrincipal().getJavaCertificate().getPublicKey().getAlgorithm();
	}

	/**
	 * The device this key is defined for.
	 * 
	 * @return The device
	 */
	public IDevice<?> getDevice() {
		return device;
	}

	@Override
	public byte[] getEncoded() {
		// Key material stays on the device, so there is no encoding and no format.
		return null;
	}

	@Override
	public String getFormat() {
		return null;
	}

	/**
	 * The password to access the device.
	 * <p>
	 * Please note that the password may be <code>null</code> (if no password is
	 * necessary) or empty.
	 * </p>
	 * 
	 * @return the password for the device.
	 */
	public Secret getPassword() {
		return password;
	}

	/**
	 * The properties providing the device with enough information which key to
	 * use is signing operations.
	 * 
	 * @return The device properties
	 */
	public IX509Principal getPrincipal() {
		return principal;
	}

	public PublicKey getSignerPublicKey() {
		IX509PublicKeyCertificate signerCertificate = getPrincipal()
				.getX509PublicKeyCertificate();
		if (signerCertificate == null) {
			return null;
		}
		return signerCertificate.getPublicKey();
	}
}
