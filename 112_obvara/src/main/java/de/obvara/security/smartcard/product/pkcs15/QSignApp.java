/*
 * Qualified signature application for PKCS#15 cards. initialize sets the restriction count from
 * the card product before running the superclass initialization. If the product reports a DSI
 * file, it then sets the flag and limits the hash names to DIGEST_ALGORITHMS_SHA1. basicSign
 * parses the input into a digest, selects the cardholder key and sends either the raw or the
 * encoded digest to the card, depending on that flag. Both paths come from the PKCS#15 data: the
 * private key directory and the product's application path.
 */
package de.obvara.security.smartcard.product.pkcs15;

import de.obvara.security.smartcard.app.common.AbstractSignApp;
import de.obvara.security.smartcard.app.common.IAdvSignApplication;
import de.obvara.security.smartcard.app.common.IQSignApplication;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.digest.IDigest;

import jakarta.annotation.PostConstruct;

import java.io.IOException;

/**
 * An application for PKCS#15 cards providing qualified signature capabilities.
 * 
 */
public class QSignApp extends AbstractSignApp implements
		IQSignApplication, IAdvSignApplication {
	/**
	 * Decides in basicSign whether the raw digest or the encoded digest is signed.
	 */
	private boolean dsiFileUsed = false;

	protected byte[] basicSign(byte[] input) throws CardApplicationException {
		byte[] data;

		IDigest digest = parseDigest(input);

		// select the key on the card
		//
		cmdMseSetComponentKey(
				182,
				getCardHolderCertificate().getPrivateKeyInfo().getReference());

		if (isDsiFileUsed()) {
			// sign the plain digest value
			data = digest.getBytes();
		} else {
			// sign the encoded digest
			data = digest.getEncoded();
		}

		return cmdPsoComputeDigitalSignature(data).getData();
	}

	protected CardFileSelector getAuthenticationPath() {
		// selects the directory used for authentication
		//
		return getCardHolderCertificate().getPrivateKeyInfo().getDirectory();
	}

	protected Class<? extends ICardApplication> getCardApplicationType() {
		return IQSignApplication.class;
	}

	protected CardFileSelector getDefaultApplicationPath() {
		// use the application path of the PKCS#15 structure
		//
		Pkcs15CardProduct cardProduct = (Pkcs15CardProduct) getCardProduct();
		return cardProduct.getApplicationPath();
	}

	@Override
	@PostConstruct
	public void initialize() throws CardApplicationException {
		// The count is obtained through the card connection, so the connection must be set before
		// initialize runs.
		setRestrictionCount(getCardProduct().getQSigRestriction(
				getCardConnection()));
		super.initialize();
		Pkcs15CardProduct cardProduct = (Pkcs15CardProduct) getCardProduct();
		// The base Pkcs15CardProduct always returns false, so this branch runs only for products
		// that override isDSIFileUsed.
		if (cardProduct.isDSIFileUsed()) {
			setDSIFileUsed(true);
			setSupportedHashAlgorithmNames(DIGEST_ALGORITHMS_SHA1);
		}
	}

	public boolean isDsiFileUsed() {
		return dsiFileUsed;
	}

	public void setDSIFileUsed(boolean dsiFileUsed) {
		this.dsiFileUsed = dsiFileUsed;
	}

}
