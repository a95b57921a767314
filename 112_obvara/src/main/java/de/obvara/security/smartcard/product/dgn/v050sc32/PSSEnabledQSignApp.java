/*
 * Produces a qualified signature in four card steps. An MSE set is labelled for SHA-256, an MSE
 * set template names the detected mechanism and the card holder key, and the digest parsed from
 * the input is uploaded as a hash. A compute digital signature command then returns the signature.
 */
package de.obvara.security.smartcard.product.dgn.v050sc32;

import de.obvara.security.smartcard.app.common.AbstractSignApp;
import de.obvara.security.smartcard.app.common.IQSignApplication;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.IMechanism;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.hex.HexTools;

import jakarta.annotation.PostConstruct;

/**
 * An application implementing the {@link IQSignApplication} using normal iso
 * command. This app is MSE/PSO based.
 */

public class PSSEnabledQSignApp extends AbstractSignApp implements
		IQSignApplication {

	@Override
	protected byte[] basicSign(byte[] data) throws CardApplicationException {

		IMechanism mechanism = detectMechanism();

		RequestAPDU request = new RequestAPDU(HexTools
				.hexStringToBytes("00 22 41 AA 04 89 02 14 30"));
		request.setLabel("mse set hash SHA256");

		sendRequest(null, request);

		cmdMseSetTemplate(mechanism, getCardHolderCertificate()
				.getPrivateKeyInfo().getReference());

		IDigest digest = parseDigest(data);
		byte[] bytes = digest.getBytes();

		cmdPsoHashUpload(bytes);
		// The hash is already on the card, so the compute command carries no data and an empty
		// array is passed.
		return cmdPsoComputeDigitalSignature(new byte[0]).getData();
	}

	@Override
	protected Class<? extends ICardApplication> getCardApplicationType() {
		return IQSignApplication.class;
	}

	/**
	 * Uses the standard "DST" mechanism only.
	 */
	@Override
	protected String[] getMechanismPrecedence() {
		return new String[] { "DST" };
	}

	@PostConstruct
	@Override
	public void initialize() throws CardApplicationException {
		super.initialize();
		// After base initialization, the restriction count is taken from the card product for this
		// card connection.
		setRestrictionCount(getCardProduct().getQSigRestriction(
				getCardConnection()));
	}

}
