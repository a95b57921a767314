/*
 * Decrypts data with the cardholder private key of a PKCS#15 card. The key is set with 0xb8, PSO
 * DECIPHER runs on the input, and the result is decoded when EncodingTools recognizes an encoding
 * in it. The authentication and default application paths come from the private key's directory
 * and the card product, as in the signing application.
 */
package de.obvara.security.smartcard.product.pkcs15;

import de.obvara.security.encoding.EncodingTools;
import de.obvara.security.encoding.IEncoding;
import de.obvara.security.smartcard.app.common.AbstractDecryptApp;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.model.app.CardApplicationException;

import java.io.IOException;

/**
 * Default decryption application.
 * 
 * 
 */
public class DecryptApp extends AbstractDecryptApp {

	/**
	 * 
	 * @param msg
	 * @return The decrypted data value
	 * @throws CardApplicationException
	 */
	protected byte[] basicDecrypt(byte[] msg) throws CardApplicationException {
		cmdMseSetComponentKey(0xb8, getCardHolderCertificate().getPrivateKeyInfo().getReference());
		byte[] decrypted = cmdPsoDecipher(msg, 0, 0).getData();
		// If no encoding is recognized, or decoding throws IOException, the raw deciphered bytes
		// are returned, so a failed decode is not reported to the caller.
		IEncoding encoding = EncodingTools.guessEncoding(decrypted);
		try {
			if (encoding == null) {
				return decrypted;
			} else {
				return encoding.decode(decrypted);
			}
		} catch (IOException e) {
			return decrypted;
		}
	}

	protected CardFileSelector getAuthenticationPath() {
		return getCardHolderCertificate().getPrivateKeyInfo().getDirectory();
	}

	protected CardFileSelector getDefaultApplicationPath() {
		Pkcs15CardProduct cardProduct = (Pkcs15CardProduct) getCardProduct();
		return cardProduct.getApplicationPath();
	}

}
