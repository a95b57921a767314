package de.obvara.security.device.pkcs11.app;

import de.obvara.security.device.pkcs11.Pkcs11Exception;
import de.obvara.security.device.pkcs11.device.Pkcs11Device;

/**
 * Resolve cryptographic key material from a PKCS#11 token.
 */
public interface SignerIdentifier
{
	/**
	 * Tries to lookup a private key object and a certificate from the specified PKCS#11
	 * {@code device}.
	 *
	 * @param device
	 *            The PKCS#11 device from which to lookup both objects.
	 * @return A {@link CertifiedPrivateKey} with both a private key a certificate or {@code null}
	 *         if matching objects could not be found or were invalid.
	 */
	CertifiedPrivateKey findPrivateKey(Pkcs11Device device) throws Pkcs11Exception;
}
