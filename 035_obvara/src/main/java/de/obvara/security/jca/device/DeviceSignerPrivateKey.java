/*
 * A PrivateKey that holds no key material, only the device, base arguments and principal needed to
 * open a signer application. The static create picks the RSA or EC subclass from the type of the
 * public key in the principal's certificate. createSigner merges the stored and caller arguments
 * to build the signer. getEncoded and getFormat return null.
 */
package de.obvara.security.jca.device;

import de.obvara.security.app.signature.ISigner;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.IX509Principal;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.ECKey;
import java.security.interfaces.RSAKey;

/**
 * A private key based on a signer <application>.
 * 
 */
abstract public class DeviceSignerPrivateKey implements PrivateKey {

	/**
	 * Returns null when the principal has no certificate or its key is neither RSAKey nor ECKey,
	 * so callers must check the result; the RSA test runs first.
	 */
	public static DeviceSignerPrivateKey create(IDevice signerDevice,
			IArgs signerArgs, IX509Principal signerPrincipal) {
		IX509PublicKeyCertificate signerCertificate = signerPrincipal
				.getX509PublicKeyCertificate();
		if (signerCertificate == null) {
			return null;
		}
		if (signerCertificate.getPublicKey() instanceof RSAKey) {
			return new DeviceSignerRSAPrivateKey(signerDevice, signerArgs,
					signerPrincipal);
		}
		if (signerCertificate.getPublicKey() instanceof ECKey) {
			return new DeviceSignerECPrivateKey(signerDevice, signerArgs,
					signerPrincipal);
		}
		return null;
	}

	private IDevice signerDevice;

	private IArgs signerArgs;

	private IX509Principal signerPrincipal;

	protected DeviceSignerPrivateKey(IDevice signerDevice, IArgs signerArgs,
			IX509Principal signerPrincipal) {
		this.signerDevice = signerDevice;
		this.signerArgs = signerArgs;
		this.signerPrincipal = signerPrincipal;
	}

	public ISigner createSigner(IArgs args) {
		IArgs allArgs = getSignerArgs().copy();
		// The certificate is put in as signerIdentifier before the caller's arguments are added
		// with ArgTools.putAll.
		ArgTools.putPath(allArgs, "signerIdentifier",
				getSignerPrincipal().getX509PublicKeyCertificate());
		ArgTools.putAll(allArgs, args);
		try {
			return (ISigner) getSignerDevice().createApplication(
					ISigner.class.getName(), allArgs);
		} catch (ObjectCreationException e) {
			// Failure here is unchecked, unlike the SignatureException used by DeviceSignatureSpi.
			throw new IllegalStateException("Cannot create signer app: "
					+ e.getMessage(), e);
		}
	}

	public byte[] getEncoded() {
		return null;
	}

	public String getFormat() {
		return null;
	}

	protected IArgs getSignerArgs() {
		return signerArgs;
	}

	protected IDevice getSignerDevice() {
		return signerDevice;
	}

	protected IX509Principal getSignerPrincipal() {
		return signerPrincipal;
	}

	/**
	 * Returns null without a certificate; the RSA and EC subclasses cast this result directly.
	 */
	protected PublicKey getSignerPublicKey() {
		IX509PublicKeyCertificate certificate = getSignerPrincipal()
				.getX509PublicKeyCertificate();
		if (certificate == null) {
			return null;
		} else {
			return certificate.getPublicKey();
		}
	}

}
