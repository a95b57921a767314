package de.obvara.security.smartcard.product.dtrust.v31;

import de.obvara.security.smartcard.app.common.AbstractSignApp;
import de.obvara.security.smartcard.app.common.IAdvSignApplication;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.product.pkcs15.Pkcs15CardProduct;

/**
 * An application to create an advanced signature in the DTrust Starcos 3.1
 * cards.
 *
 */
public class AdvSignApp extends AbstractSignApp implements IAdvSignApplication {

	protected byte[] basicSign(byte[] input) throws CardApplicationException {
		// the hash value is given into PSO as naked hash value (implicit
		// digest info)
		cmdMseRestore(4);
		return cmdPsoComputeDigitalSignature(input).getData();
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
