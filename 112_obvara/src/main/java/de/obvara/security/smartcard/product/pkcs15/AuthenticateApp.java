package de.obvara.security.smartcard.product.pkcs15;

import de.obvara.security.encoding.PKCS1Type1Encoding;
import de.obvara.security.smartcard.app.common.AbstractAuthenticateApp;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.model.app.CardApplicationException;

import java.io.IOException;

/**
 * An application for PKCS#15 cards providing basic sign capabilities using the
 * cardholder authentication certificate.
 * 
 */
public class AuthenticateApp extends AbstractAuthenticateApp {

	/**
	 * Pads the input to the full key length before handing it to the card, since the card only
	 * gets a raw private key operation via decipher and applies no padding of its own.
	 */
	protected byte[] basicSign(byte[] input) throws CardApplicationException {
		// pad input with PKCS#1 type 1 encoding to the key size before sign operation
		PKCS1Type1Encoding encoding = new PKCS1Type1Encoding();
		// The padded length comes from the certificate's key size, so a 2048 bit key yields a 256
		// byte block.
		encoding.setIntendedLengthBits(getCardHolderCertificate().getKeyBitSize());

		try {
			input = encoding.encode(input);
		} catch (IOException e) {
			// Encoding failures are wrapped so callers only deal with CardApplicationException.
			throw CardApplicationException.create(e);
		}

		// select the key on the card
		//
		cmdMseSetComponentKey(
				184,
				getCardHolderCertificate().getPrivateKeyInfo().getReference());

		// perform a simple RSA private key operation
		//
		return cmdPsoDecipher(input, 0, 0).getData();
	}

	protected CardFileSelector getAuthenticationPath() {
		// selects the directory used for authentication
		//
		return getCardHolderCertificate().getPrivateKeyInfo().getDirectory();
	}

	protected CardFileSelector getDefaultApplicationPath() {
		// use the application path of the PKCS#15 structure
		//
		Pkcs15CardProduct cardProduct = (Pkcs15CardProduct) getCardProduct();
		return cardProduct.getApplicationPath();
	}

}
