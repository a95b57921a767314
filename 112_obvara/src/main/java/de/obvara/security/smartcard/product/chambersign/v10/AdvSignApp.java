/*
 * Signs data with the card holder's private key: an MSE set names the key, then an internal
 * authenticate returns the signature. It also tells the shared sign-app base which directory to
 * authenticate in, which application interface it provides, and where the product's default
 * application path is.
 */
package de.obvara.security.smartcard.product.chambersign.v10;

import de.obvara.security.smartcard.app.common.AbstractSignApp;
import de.obvara.security.smartcard.app.common.IAdvSignApplication;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.product.pkcs15.Pkcs15CardProduct;

public class AdvSignApp extends AbstractSignApp implements
		IAdvSignApplication {

	protected byte[] basicSign(byte[] data) throws CardApplicationException {
		cmdMseSetComponentKeyAlgoRef(0xa4, getCardHolderCertificate()
				.getPrivateKeyInfo().getReference(), 2);
		// Expected response length in bytes, passed to the internal authenticate; for example, a
		// 2048-bit key gives 256.
		int keySize = getCardHolderCertificate().getKeyBitSize() / 8;
		return cmdInternalAuthenticate(data, keySize).getData();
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
