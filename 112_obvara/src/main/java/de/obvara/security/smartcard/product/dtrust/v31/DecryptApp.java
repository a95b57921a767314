/*
 * Decrypts data with the card holder key. It restores security environment 20 and sends PSO
 * DECIPHER with P1 0x81 and P2 0x00. Padding is then removed if EncodingTools recognises an
 * encoding. The key and application paths come from the holder certificate and the PKCS15 card
 * product.
 */
package de.obvara.security.smartcard.product.dtrust.v31;

import de.obvara.security.encoding.EncodingTools;
import de.obvara.security.encoding.IEncoding;
import de.obvara.security.smartcard.app.common.AbstractDecryptApp;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.product.pkcs15.Pkcs15CardProduct;

import java.io.IOException;

/**
 * An application to decrypt data with DTrust cards.
 *
 */
public class DecryptApp extends AbstractDecryptApp {

	protected byte[] basicDecrypt(byte[] data) throws CardApplicationException {
		// The environment has to be restored before the decipher command, or the card may use
		// another key setting.
		cmdMseRestore(20);
		byte[] decyrptedMessage = cmdPsoDecipher(data, 0x81, 0x00).getData();
		// remove a recognized encoding, otherwise return the raw result
		IEncoding encoding = EncodingTools.guessEncoding(decyrptedMessage);
		try {
			// If no encoding is recognised, or decoding throws IOException, the raw card output is
			// returned, so callers can receive bytes that still carry padding.
			if (encoding == null) {
				return decyrptedMessage;
			}
			return encoding.decode(decyrptedMessage);
		} catch (IOException e) {
			return decyrptedMessage;
		}
	}

	protected CardFileSelector getAuthenticationPath() {
		return getCardHolderCertificate().getPrivateKeyInfo().getDirectory();
	}

	protected CardFileSelector getDefaultApplicationPath() {
		// The cast needs the card product to be a Pkcs15CardProduct.
		Pkcs15CardProduct cardProduct = (Pkcs15CardProduct) getCardProduct();
		return cardProduct.getApplicationPath();
	}

}
