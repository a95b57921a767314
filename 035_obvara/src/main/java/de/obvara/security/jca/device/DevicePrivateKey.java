/*
 * Represents a private key that stays on a device, holding the device, principal and password for
 * a signing SPI to use. create picks the RSA or EC subclass from the public key in the principal's
 * certificate. The key reports the algorithm of the certificate's key and has no encoded form.
 */
package de.obvara.security.jca.device;

import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.IX509Principal;
import de.obvara.tools.crypto.Secret;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.ECKey;
import java.security.interfaces.RSAKey;

public abstract class DevicePrivateKey implements PrivateKey {

	public static DevicePrivateKey create(IDevice signerDevice, IX509Principal signerPrincipal, Secret password) {
		IX509PublicKeyCertificate signerCertificate = signerPrincipal
				.getX509PublicKeyCertificate();
		// Without a certificate the key type cannot be chosen, so null is returned. The same
		// happens below for public keys that are neither RSA nor EC.
		if (signerCertificate == null) {
			return null;
		}
		if (signerCertificate.getPublicKey() instanceof RSAKey) {
			return new DevicePrivateKeyRSA(signerDevice, signerPrincipal, password);
		} else if (signerCertificate.getPublicKey() instanceof ECKey) {
			return new DevicePrivateKeyEC(signerDevice, signerPrincipal, password);
		}
		return null;
	}
	
	private final IDevice device;
	private final IX509Principal principal;
	private final Secret password;

	protected DevicePrivateKey(IDevice device, IX509Principal principal,
			Secret password) {
		super();
		this.device = device;
		this.principal = principal;
		this.password = password;
	}

	@Override
	public String getAlgorithm() {
		// Read from the Java certificate's public key, for example "RSA" for an RSA certificate.
		return getPrincipal().getJavaCertificate().getPublicKey()
				.getAlgorithm();
	}

	public IDevice getDevice() {
		return device;
	}

	@Override
	public byte[] getEncoded() {
		// we do not allow the private key to be serialized
		return null;
	}

	@Override
	public String getFormat() {
		// we do not allow the private key to be serialized
		return null;
	}

	public Secret getPassword() {
		return password;
	}

	public IX509Principal getPrincipal() {
		return principal;
	}

	/**
	 * Returns null when the principal has no certificate; subclasses cast the result to read key
	 * parameters.
	 */
	public PublicKey getSignerPublicKey() {
		// we rely on certificate based signature devices, thus the certificate
		// should be available
		IX509PublicKeyCertificate certificate = getPrincipal()
				.getX509PublicKeyCertificate();
		if (certificate == null) {
			return null;
		}
		return certificate.getPublicKey();

	}
}
