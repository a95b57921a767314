package de.obvara.security.smartcard.app.common;

import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.card.ResponseAPDU;
import de.obvara.security.smartcard.model.ICardHolderCertificate;
import de.obvara.security.smartcard.model.IMechanism;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationAdapter;
import de.obvara.security.smartcard.model.app.CardApplicationBinding;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.ICardHolderApplication;
import de.obvara.security.smartcard.model.cmd.ICmdManageSecurityEnvironment;
import de.obvara.security.smartcard.model.cmd.ICmdPerformSecurityOperation;
import de.obvara.tools.hex.HexTools;
import de.obvara.tools.message.IMessage;
import de.obvara.tools.message.IMessageBundle;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * A common base class for card applications using certificates.
 * 
 */
public abstract class AbstractCardHolderApplication extends CardApplicationAdapter
		implements ICardHolderApplication {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	public static final Collection<String> DIGEST_ALGORITHMS_ALL = Collections
			.unmodifiableCollection(Arrays.asList("SHA-1", "SHA-256", "SHA-384", "SHA-512", "RIPEMD160", "RIPEMD256"));

	public static final Collection<String> DIGEST_ALGORITHMS_SHA1 = Collections
			.unmodifiableCollection(Arrays.asList("SHA-1"));

	public static final Collection<String> DIGEST_ALGORITHMS_SHA1_SHA256_RIPEMD160 = Collections
			.unmodifiableCollection(Arrays.asList("SHA-1", "SHA-256", "RIPEMD160"));

	public static final Collection<String> DIGEST_ALGORITHMS_SHA256 = Collections
			.unmodifiableCollection(Arrays.asList("SHA-256"));

	public static final Collection<String> DIGEST_ALGORITHMS_SHA1_SHA256_RIPEMD160_RIPEMD256 = Collections
			.unmodifiableCollection(Arrays.asList("SHA-1", "SHA-256", "RIPEMD160", "RIPEMD256"));

	public static final Collection<String> ENCRYPTION_ALGORITHMS_ALL = Collections
			.unmodifiableCollection(Arrays.asList("RSA", "ECDSA", "EC"));

	public static final Collection<String> ENCRYPTION_ALGORITHMS_RSA = Collections
			.unmodifiableCollection(Arrays.asList("RSA"));

	public static final Collection<String> ENCRYPTION_ALGORITHMS_ECDSA = Collections
			.unmodifiableCollection(Arrays.asList("ECDSA"));

	public static final Collection<String> ENCRYPTION_ALGORITHMS_EC = Collections
			.unmodifiableCollection(Arrays.asList("EC"));

	public static final Collection<String> ENCODING_SCHEMES_ALL = Collections
			.unmodifiableCollection(Arrays.asList("PKCS1Type1", "X509", "ISO9796-2-S1"));

	public static final Collection<String> ENCODING_SCHEMES_PKCS1Type1 = Collections
			.unmodifiableCollection(Arrays.asList("PKCS1Type1"));

	public static final Collection<String> ENCODING_SCHEMES_X509 = Collections
			.unmodifiableCollection(Arrays.asList("X509"));

	public static final Collection<String> ENCODING_SCHEMES_ISO9796_2_S1 = Collections
			.unmodifiableCollection(Arrays.asList("ISO9796-2-S1"));

	private int useCount = 0;

	private Collection<ICardHolderCertificate> cardHolderCertificates;

	private ICardHolderCertificate cardHolderCertificate;

	/**
	 * Perform all cleanup actions after an operation. It calls the default security
	 * state reset ({@link #basicResetSecurityState()}), if the used restriction count
	 * is reached.
	 * 
	 * @throws CardApplicationException
	 */
	protected void basicOperationCleanup() throws CardApplicationException {
		// A restriction count of -1 means unlimited use; the state is then never reset here. With
		// a count of 1, every operation resets after itself.
		if (getRestrictionCount() != -1) {
			// check, if usage is restricted at all
			if (getUseCount() >= getRestrictionCount()) {
				basicResetSecurityState();
			}
		}
	}

	/**
	 * Reset the security state on the card only. The default implementation restores
	 * security environment 1 (mse restore) and ignores failures.
	 */
	@Override
	protected void basicResetSecurityStateCard() {
		try {
			// Restores security environment 1; failures are swallowed so that a reset never masks
			// the error that led to it.
			cmdMseRestore(1);
		} catch (CardApplicationException e) {
			// ignore
		}
	}

	/**
	 * Reset the use count, allowing new operations.
	 */
	@Override
	protected void basicResetUseCount() {
		// Only the counter is cleared here; the card security state is reset separately.
		useCount = 0;
	}

	protected ResponseAPDU cmdMseSetComponentAlgoRef(int component, int algoRef) throws CardApplicationException {
		ICmdManageSecurityEnvironment mse = getCommand(ICmdManageSecurityEnvironment.class);
		RequestAPDU req = mse.createSetComponentAlgoRef(component, algoRef);
		return sendRequest(mse, req);
	}

	protected ResponseAPDU cmdMseSetComponentKey(int component, byte[] prKeyId) throws CardApplicationException {
		ICmdManageSecurityEnvironment mse = getCommand(ICmdManageSecurityEnvironment.class);
		RequestAPDU req = mse.createSetComponentKey(component, prKeyId);
		return sendRequest(mse, req);
	}

	protected ResponseAPDU cmdMseSetComponentKeyAlgo(int component, byte[] prKeyId, byte[] algorithmId)
			throws CardApplicationException {
		ICmdManageSecurityEnvironment mse = getCommand(ICmdManageSecurityEnvironment.class);
		RequestAPDU req = mse.createSetComponentKeyAlgo(component, prKeyId, algorithmId);
		return sendRequest(mse, req);
	}

	protected ResponseAPDU cmdMseSetComponentKeyAlgoRef(int component, byte[] prKeyId, int algoRef)
			throws CardApplicationException {
		ICmdManageSecurityEnvironment mse = getCommand(ICmdManageSecurityEnvironment.class);
		RequestAPDU req = mse.createSetComponentKeyAlgoRef(component, prKeyId, algoRef);
		return sendRequest(mse, req);
	}

	/**
	 * Create a mse set for the combination of a mechanism and a key. The first of
	 * algorithm reference, security environment and algorithm id set in the mechanism
	 * is used.
	 * 
	 * @param mechanism
	 *            The mechanism describing the algorithm (and it's parameters) to use
	 * @param prKeyId
	 *            The id of the private key used.
	 * @return The {@link ResponseAPDU}
	 * @throws CardApplicationException
	 */
	protected ResponseAPDU cmdMseSetTemplate(IMechanism mechanism, byte[] prKeyId) throws CardApplicationException {
		int component;
		// Maps the mechanism operation to its control reference template tag: DST to 0xB6, AT to
		// 0xA4, CT to 0xB8. Any other operation is rejected before a command is sent.
		if ("DST".equals(mechanism.getOperation())) {
			component = 0xB6;
		} else if ("AT".equals(mechanism.getOperation())) {
			component = 0xA4;
		} else if ("CT".equals(mechanism.getOperation())) {
			component = 0xB8;
		} else {
			throw new CardApplicationException("mechanism " + mechanism.getOperation() + " not supported");
		}
		// select a setTemplate command based on the parameters set in the
		// mechanism
		if (mechanism.getAlgorithmRef() != -1) {
			return cmdMseSetComponentKeyAlgoRef(component, prKeyId, mechanism.getAlgorithmRef());
		} else if (mechanism.getSecurityEnvironment() != -1) {
			// A restore sends neither the component nor the key id, so the stored environment must
			// already reference the right key.
			return cmdMseRestore(mechanism.getSecurityEnvironment());
		} else if (mechanism.getAlgorithmId() != null) {
			// The algorithm id is held as a hex string and is converted to raw bytes for the
			// command.
			byte[] algoId = HexTools.hexStringToBytes(mechanism.getAlgorithmId());
			return cmdMseSetComponentKeyAlgo(component, prKeyId, algoId);
		} else {
			return cmdMseSetComponentKey(component, prKeyId);
		}
	}

	protected ResponseAPDU cmdPsoComputeDigitalSignature(byte[] message) throws CardApplicationException {
		ICmdPerformSecurityOperation pso = getCommand(ICmdPerformSecurityOperation.class);
		RequestAPDU req = pso.createComputeDigitalSignature(message);
		return sendRequest(pso, req);
	}

	protected ResponseAPDU cmdPsoComputeDigitalSignature(byte[] message, int responseLength)
			throws CardApplicationException {
		ICmdPerformSecurityOperation pso = getCommand(ICmdPerformSecurityOperation.class);
		RequestAPDU req = pso.createComputeDigitalSignature(message, responseLength);
		return sendRequest(pso, req);
	}

	protected ResponseAPDU cmdPsoDecipher(byte[] message, int paddingIndicator, int responseLength)
			throws CardApplicationException {
		ICmdPerformSecurityOperation pso = getCommand(ICmdPerformSecurityOperation.class);
		RequestAPDU req = pso.createDecipher(message, paddingIndicator, responseLength);
		return sendRequest(pso, req);
	}

	protected ResponseAPDU cmdPsoHashUpload(byte[] message) throws CardApplicationException {
		ICmdPerformSecurityOperation pso = getCommand(ICmdPerformSecurityOperation.class);
		RequestAPDU req = pso.createHashUpload(message);
		return sendRequest(pso, req);
	}

	/**
	 * The authentication path is the application path.
	 * 
	 */
	@Override
	protected CardFileSelector getAuthenticationPath() {
		return getApplicationPath();
	}

	@Override
	public IPinInfo getAuthenticationPinInfo() {
		// Without a selected certificate there is no pin info, and null is returned.
		if (getCardHolderCertificate() != null) {
			return getCardHolderCertificate().getPinInfo();
		}
		return null;
	}

	/**
	 * Returns an expanded message for pin prompting, built from the authentication
	 * prompt, the card, the pin info and the selected certificate.
	 * 
	 * @param cardEntry
	 *            Indicates whether the prompt should be tailored to card entry.
	 * 
	 * @return the expanded pin prompt
	 */
	@Override
	protected IMessage getAuthenticationPromptExpanded(boolean cardEntry) {
		String key = getMsgPromptCodeAuthentication();
		return getAuthenticationPrompt(key, getAuthenticationPrompt(), getCard(), getAuthenticationPinInfo(),
				getCardHolderCertificate(), cardEntry);
	}

	@Override
	public ICardHolderCertificate getCardHolderCertificate() {
		return cardHolderCertificate;
	}

	protected IMechanism createDefaultMechanism() {
		return null;
	}

	/**
	 * Find and return the "best" mechanism for this application.
	 * 
	 * <p>
	 * If a certificate is selected, use this certificate to lookup the possible mechanisms
	 * from the binding, in the order given by {@link #getMechanismPrecedence()}. If no
	 * certificate is selected, return <code>null</code>. If no binding or no supported
	 * mechanism is found, {@link #createDefaultMechanism()} is returned.
	 * 
	 * @return The {@link IMechanism} to use
	 * @throws CardApplicationException
	 */
	protected IMechanism detectMechanism() throws CardApplicationException {
		// Without a selected certificate no mechanism is chosen, not even the default.
		ICardHolderCertificate active = getCardHolderCertificate();
		if (active == null) {
			return null;
		}
		CardApplicationBinding binding = lookupBinding(active);
		if (binding == null) {
			return createDefaultMechanism();
		}
		List<IMechanism> mechanisms = binding.getMechanisms();
		String[] prefered = getMechanismPrecedence();
		// Outer loop over preferences, so precedence order beats binding order; within one
		// preference the first supported mechanism in the binding wins. "ANY" matches every
		// mechanism.
		for (String operation : prefered) {
			for (IMechanism aMechanism : mechanisms) {
				if (operation.equals(aMechanism.getOperation()) || operation.equals("ANY")) {
					if (detectMechanismSupports(aMechanism)) {
						return aMechanism;
					}
				}
			}
		}
		// Reached when no binding mechanism matches a preference or all are rejected by
		// detectMechanismSupports.
		return createDefaultMechanism();
	}

	protected boolean detectMechanismSupports(IMechanism aMechanism) throws CardApplicationException {
		/*
		 * Nothing to do here, override by derived classes
		 */
		return true;
	}

	protected String[] getMechanismPrecedence() {
		/*
		 * Any: all mechanisms may be used
		 */
		return new String[] { "ANY" };
	}

	@Override
	protected IMessageBundle getMessageBundle() {
		return Msg;
	}

	/**
	 * Return all certificates from all supported applications. The certificate creation
	 * is delegated to {@link #createCardHolderCertificates(Collection)}, the result is
	 * cached.
	 * 
	 */
	@Override
	public Collection<ICardHolderCertificate> getSupportedCardHolderCertificates() {
		// Built once and cached; later changes to the bindings are not reflected.
		if (cardHolderCertificates == null) {
			cardHolderCertificates = createCardHolderCertificates(getBindings());
		}
		return cardHolderCertificates;
	}

	public int getUseCount() {
		return useCount;
	}

	protected void incUseCount() {
		useCount++;
	}

	/**
	 * Convenience method to map a given ICardHolderCertificate to it's
	 * CardApplicationBinding.
	 * 
	 * @param active
	 *            certificate to lookup CardApplicationBinding for
	 * 
	 * @return matching CardApplicationBinding or null if non exists
	 */
	protected CardApplicationBinding lookupBinding(ICardHolderCertificate active) {
		// find the binding which CardHolderCertificateInfo matches the active
		// certificate
		for (CardApplicationBinding binding : getBindings()) {
			// Matched by identity, not equals, so the certificate must carry the very info object
			// held by the binding.
			if (binding.getCardHolderCertificateInfo() == active.getInfo()) {
				return binding;
			}
		}
		return null;
	}

	/**
	 * Set the card holder certificate.
	 * 
	 * @param certificate
	 * 
	 */
	@Override
	public void setCardHolderCertificate(ICardHolderCertificate certificate) {
		// Does not reset the use count or the security state; callers handle these.
		this.cardHolderCertificate = certificate;
	}
}
