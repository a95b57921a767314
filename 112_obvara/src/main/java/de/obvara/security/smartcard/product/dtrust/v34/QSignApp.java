package de.obvara.security.smartcard.product.dtrust.v34;

import de.obvara.security.smartcard.app.common.AbstractSignApp;
import de.obvara.security.smartcard.app.common.IAdvSignApplication;
import de.obvara.security.smartcard.app.common.IQSignApplication;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.IMechanism;
import de.obvara.security.smartcard.model.Mechanism;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.cmd.ICmdPerformSecurityOperation;
import de.obvara.security.smartcard.product.pkcs15.Pkcs15CardProduct;

import jakarta.annotation.PostConstruct;

/**
 * Implementation of the {@link IQSignApplication} for the "Signaturschlüssel
 * (SSigG)" application of the D-Trust card family
 *
 */
public class QSignApp extends AbstractSignApp implements IQSignApplication,
		IAdvSignApplication {

	/**
	 * Set once in initialize and returned as is by detectMechanism for every signature.
	 */
	private Mechanism mechanism;

	/**
	 * Sign a hash value with this application.
	 *
	 * @param data
	 *            The digest to encrypt.
	 *
	 * @return The encrypted bytes.
	 *
	 * @exception CardApplicationException
	 */
	protected byte[] basicSign(byte[] data) throws CardApplicationException {
		// Fails before any card command is sent when initialize has not yet set a mechanism.
		IMechanism mechanism = detectMechanism();
		if (mechanism == null) {
			throw new CardApplicationException("no mechanism found for "
					+ getHashAlgorithmName());
		}
		// The security environment is restored before the signature command so the card uses
		// environment 9 for this key.
		cmdMseRestore(9);
		byte[] psoData = createPSOInput(data, mechanism);
		return cmdPsoComputeDigitalSignature(psoData).getData();
	}

	@Override
	protected ResponseAPDU cmdPsoComputeDigitalSignature(byte[] message)
			throws CardApplicationException {
		ICmdPerformSecurityOperation pso = getCommand(ICmdPerformSecurityOperation.class);
		RequestAPDU req = pso.createComputeDigitalSignature(message);
		// Extended length is forced because the PSO input can exceed a short APDU.
		req.setExtendedApdu(true);
		return sendRequest(pso, req);
	}

	@Override
	protected IMechanism detectMechanism() throws CardApplicationException {
		return getMechanism();
	}

	protected CardFileSelector getAuthenticationPath() {
		return getCardHolderCertificate().getPrivateKeyInfo().getDirectory();
	}

	protected Class<? extends ICardApplication> getCardApplicationType() {
		return IQSignApplication.class;
	}

	protected CardFileSelector getDefaultApplicationPath() {
		Pkcs15CardProduct cardProduct = (Pkcs15CardProduct) getCardProduct();
		return cardProduct.getApplicationPath();
	}

	protected Mechanism getMechanism() {
		return mechanism;
	}

	/**
	 * Do all the initialization that needs to be done before this object
	 * becomes useable.
	 * <p>
	 * This, most often contains information gathering from the card and reading
	 * certificates.
	 *
	 * @throws CardApplicationException
	 */
	@Override
	@PostConstruct
	public void initialize() throws CardApplicationException {
		// The restriction count is taken from the card product before super.initialize, so it is
		// already in place for the superclass setup.
		setRestrictionCount(getCardProduct().getQSigRestriction(
				getCardConnection()));
		super.initialize();
		// Only SHA-256 is offered, matching the single mechanism built below.
		setSupportedHashAlgorithmNames(DIGEST_ALGORITHMS_SHA256);
		// One fixed mechanism is used regardless of key type: raw input and PSS output with
		// SHA-256.
		Mechanism tmpMech = new Mechanism();
		tmpMech.setHashAlgorithmNames("SHA256");
		tmpMech.setId("dst");
		tmpMech.setOperation("DST");
		tmpMech.setInputEncodingAlgorithmName("Raw");
		tmpMech.setOutputEncodingAlgorithmName("PSS");
		setMechanism(tmpMech);
	}

	protected void setMechanism(Mechanism mechanism) {
		this.mechanism = mechanism;
	}

}
