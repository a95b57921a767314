package de.obvara.security.device.key;

import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.tools.function.Throwing;

import java.security.PublicKey;

/**
 * An utility that performs the task of certifying a public key to create a
 * certificate.
 * 
 */
public interface IPublicKeyCertifier {

	/**
	 * privateKeySigner supplies a signer for the matching private key and is invoked lazily; an
	 * implementation may use another signer instead.
	 */
	public IX509PublicKeyCertificate certify(PublicKey publicKey,
			Throwing.Specific.Supplier<ISigner, Exception> privateKeySigner)
			throws SecurityApplicationException;

}
