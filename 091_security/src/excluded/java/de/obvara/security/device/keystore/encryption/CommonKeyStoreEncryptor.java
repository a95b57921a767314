/*
 * Base for keystore encryptors that encrypt with the public key of one certificate, adding a
 * start/stop lifecycle to CommonEncryptor. The static create picks the ECDH subclass for keys that
 * PpkTools.isSignatureAlgorithmECDSA accepts and the PKCS#1 RSA subclass for all others.
 * Subclasses put setup in basicStart and teardown in basicStop, which start and stop call under
 * the instance lock, and only when the started flag actually changes.
 */
package de.obvara.security.device.keystore.encryption;

import de.obvara.security.algorithm.common.PpkTools;
import de.obvara.security.app.encryption.CommonEncryptor;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.IDevice;
import de.obvara.tools.component.IStartStop;
import de.obvara.tools.reflect.ObjectCreationException;

import java.security.PublicKey;
import java.util.Set;

public abstract class CommonKeyStoreEncryptor extends CommonEncryptor
		implements IStartStop {

	public static CommonKeyStoreEncryptor create(final IDevice device,
			final IX509PublicKeyCertificate certificate)
			throws ObjectCreationException {
		PublicKey publicKey = certificate.getPublicKey();
		// A certificate without a public key fails here with IllegalArgumentException, before any
		// subclass is built.
		if (publicKey == null) {
			throw new IllegalArgumentException(
					"didn't receive the public key - check keystore");
		}
		if (PpkTools.isSignatureAlgorithmECDSA(publicKey.getAlgorithm())) {
			return new ECDHKeyStoreEncryptor(device, certificate);
		}
		return new RSAKeyStoreEncryptor(device, certificate);
	}

	private IX509PublicKeyCertificate certificate;
	private boolean started = false;

	public CommonKeyStoreEncryptor(final IDevice device,
			final IX509PublicKeyCertificate certificate)
			throws ObjectCreationException {
		super(device);
		this.certificate = certificate;
	}

	protected void basicStart() {
	}

	protected void basicStop() {
		certificate = null;
	}

	public IX509PublicKeyCertificate getCertificate() {
		return certificate;
	}

	public final synchronized boolean isStarted() {
		return this.started;
	}

	public final void start() {
		synchronized (this) {
			if (started) {
				return;
			}
			// basicStart runs before the flag is set, so if it throws, started stays false and a
			// later start tries again.
			basicStart();
			this.started = true;
		}
	}

	public final void stop() {
		synchronized (this) {
			if (!started) {
				return;
			}
			basicStop();
			started = false;
		}
	}

	/**
	 * Returns true whatever set is passed.
	 */
	public boolean stopRequested(Set justCreated) {
		return true;
	}

}
