/*
 * Creates an authentication signature. The input is padded with PKCS#1 type 1 to the card holder
 * key size, then an MSE selects the holder's private key and the card processes the padded block
 * with PSO DECIPHER. The key directory comes from the holder certificate's private key info, and
 * the application path comes from the PKCS15 card product.
 */
package de.obvara.security.smartcard.product.dtrust.v31;

import de.obvara.security.encoding.PKCS1Type1Encoding;
import de.obvara.security.smartcard.app.common.AbstractAuthenticateApp;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.product.pkcs15.Pkcs15CardProduct;

import java.io.IOException;

/**
 * An application to create an authentication signature in the DTrust Starcos
 * 3.1 cards.
 *
 */
public class AuthenticateApp extends AbstractAuthenticateApp {

	protected byte[] basicSign(byte[] input) throws CardApplicationException {
		// the hash value is given into MSE + PSO as padded pkcs1 value (using
		// PKCS1Type1Encoding)
		PKCS1Type1Encoding encoding = new PKCS1Type1Encoding();
		// The padded length follows the key size, so the block matches the key modulus: a 2048-bit
		// key gives a 256-byte block.
		encoding.setIntendedLengthBits(getCardHolderCertificate().getKeyBitSize());
		byte[] padded;
		try {
			padded = encoding.encode(input);
		} catch (IOException e) {
			// Encoding errors are rethrown as CardApplicationException, so callers handle a single
			// exception type.
			throw CardApplicationException.create(e);
		}
		// The MSE has to come before the PSO so that the card works with this private key
		// reference.
		cmdMseSetComponentKeyAlgoRef(0xb8, getCardHolderCertificate().getPrivateKeyInfo().getReference(), 0x08); // pkcs#1
		return cmdPsoDecipher(padded, 0, 0).getData();
	}

	protected CardFileSelector getAuthenticationPath() {
		return getCardHolderCertificate().getPrivateKeyInfo().getDirectory();
	}

	protected CardFileSelector getDefaultApplicationPath() {
		// Assumes the card product is a Pkcs15CardProduct; any other product makes this cast fail.
		Pkcs15CardProduct cardProduct = (Pkcs15CardProduct) getCardProduct();
		return cardProduct.getApplicationPath();
	}
}
