/*
 * Signs data with the cardholder key of a PKCS#15 card, choosing one of two command sequences. If
 * the card product reports isUseCT for the certificate info, the message is PKCS#1 type 1 padded
 * to the key size, the key is set with 0xb8 and PSO DECIPHER runs on the padded block. Otherwise
 * 0xb6 and PSO COMPUTE DIGITAL SIGNATURE are applied to the message as given. The authentication
 * path is the private key's directory, and the default application path comes from the card
 * product.
 */
package de.obvara.security.smartcard.product.pkcs15;

import de.obvara.security.encoding.PKCS1Type1Encoding;
import de.obvara.security.smartcard.app.common.AbstractSignApp;
import de.obvara.security.smartcard.app.common.IAdvSignApplication;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.pkcs15.Pkcs15CardHolderCertificateInfo;

import java.io.IOException;

/**
 * Default signature application.
 * 
 * 
 */
public class AdvSignApp extends AbstractSignApp implements IAdvSignApplication {

	public AdvSignApp() {
		super();
	}

	/**
	 * @param msg
	 * @return The signature value as a byte array.
	 * 
	 */
	protected byte[] basicSign(byte[] msg) throws CardApplicationException {
		// The cast requires the card product to be a Pkcs15CardProduct; any other product raises
		// ClassCastException.
		Pkcs15CardProduct cardProduct = (Pkcs15CardProduct) getCardProduct();
		boolean useCT = cardProduct.isUseCT((Pkcs15CardHolderCertificateInfo) getCardHolderCertificate().getInfo());
		if (useCT) {
			PKCS1Type1Encoding pkcs1 = new PKCS1Type1Encoding();
			// For example, a 2048-bit key gives a padded block of 256 bytes, a full-length input
			// for the card's raw private-key operation.
			pkcs1.setIntendedLengthBits(getCardHolderCertificate().getKeyBitSize());
			try {
				msg = pkcs1.encode(msg);
			} catch (IOException e) {
				// Padding failures surface as CardApplicationException instead of IOException.
				throw CardApplicationException.create(e);
			}
			cmdMseSetComponentKey(0xb8, getCardHolderCertificate().getPrivateKeyInfo().getReference());
			return cmdPsoDecipher(msg, 0, 0).getData();
		} else {
			cmdMseSetComponentKey(0xb6, getCardHolderCertificate().getPrivateKeyInfo().getReference());
			return cmdPsoComputeDigitalSignature(msg).getData();
		}
	}

	protected CardFileSelector getAuthenticationPath() {
		return getCardHolderCertificate().getPrivateKeyInfo().getDirectory();
	}

	protected Class<? extends ICardApplication> getCardApplicationType() {
		return IAdvSignApplication.class;
	}

	protected CardFileSelector getDefaultApplicationPath() {
		Pkcs15CardProduct cardProduct = (Pkcs15CardProduct) getCardProduct();
		return cardProduct.getApplicationPath();
	}

}
