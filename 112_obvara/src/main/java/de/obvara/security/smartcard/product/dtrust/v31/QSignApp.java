/*
 * Creates a qualified signature with a fixed mechanism that initialize sets up: SHA256 hashing,
 * raw input and PSS output. basicSign fetches that mechanism, restores security environment 9,
 * builds the PSO input with createPSOInput and sends PSO COMPUTE DIGITAL SIGNATURE. initialize
 * must run before signing, because the mechanism is null until then and basicSign throws.
 */
package de.obvara.security.smartcard.product.dtrust.v31;

import de.obvara.security.smartcard.app.common.AbstractSignApp;
import de.obvara.security.smartcard.app.common.IAdvSignApplication;
import de.obvara.security.smartcard.app.common.IQSignApplication;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.IMechanism;
import de.obvara.security.smartcard.model.Mechanism;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.product.pkcs15.Pkcs15CardProduct;

import jakarta.annotation.PostConstruct;

/**
 * An application to create a qualified signature in the DTrust Starcos 3.1
 * cards.
 *
 */
public class QSignApp extends AbstractSignApp implements IQSignApplication, IAdvSignApplication {

	/**
	 * Null until initialize or setMechanism stores a value; every signature reads it.
	 */
	private Mechanism mechanism;

	protected byte[] basicSign(byte[] input) throws CardApplicationException {
		IMechanism mechanism = detectMechanism();
		// The message names the hash algorithm in use, which helps when initialize has not run.
		if (mechanism == null) {
			throw new CardApplicationException("no mechanism found for " + getHashAlgorithmName()); //$NON-NLS-1$
		}
		// The restore has to come before building and sending the PSO, so that the card uses the
		// qualified key's environment.
		cmdMseRestore(9);
		byte[] psoData = createPSOInput(input, mechanism);
		return cmdPsoComputeDigitalSignature(psoData).getData();
	}

	@Override
	protected IMechanism detectMechanism() throws CardApplicationException {
		// Returns the stored mechanism instead of deriving one from the card or certificate.
		return getMechanism();
	}

	protected CardFileSelector getAuthenticationPath() {
		return getCardHolderCertificate().getPrivateKeyInfo().getDirectory();
	}

	protected Class<? extends ICardApplication> getCardApplicationType() {
		// Reports IQSignApplication as its type even though the class also implements
		// IAdvSignApplication.
		return IQSignApplication.class;
	}

	protected CardFileSelector getDefaultApplicationPath() {
		Pkcs15CardProduct cardProduct = (Pkcs15CardProduct) getCardProduct();
		return cardProduct.getApplicationPath();
	}

	/**
	 * @return the mechanism
	 */
	protected Mechanism getMechanism() {
		return mechanism;
	}

	@Override
	@PostConstruct
	public void initialize() throws CardApplicationException {
		// The restriction count comes from the card product's qualified-signature restriction and
		// is already set when super.initialize runs.
		setRestrictionCount(getCardProduct().getQSigRestriction(getCardConnection()));
		super.initialize();
		// Supported hash names are limited to the SHA256 set, which matches the fixed mechanism
		// below.
		setSupportedHashAlgorithmNames(DIGEST_ALGORITHMS_SHA256);
		// fixed SHA256 / PSS mechanism for the qualified signature key
		Mechanism tmpMech = new Mechanism();
		tmpMech.setHashAlgorithmNames("SHA256"); //$NON-NLS-1$
		tmpMech.setId("dst"); //$NON-NLS-1$
		tmpMech.setOperation("DST"); //$NON-NLS-1$
		tmpMech.setInputEncodingAlgorithmName("Raw"); //$NON-NLS-1$
		tmpMech.setOutputEncodingAlgorithmName("PSS"); //$NON-NLS-1$
		// Each call to initialize replaces any mechanism set earlier with this fixed one.
		setMechanism(tmpMech);
	}

	/**
	 * @param mechanism
	 *            the mechanism to set
	 */
	protected void setMechanism(Mechanism mechanism) {
		this.mechanism = mechanism;
	}

}
