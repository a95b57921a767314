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
import de.obvara.tools.yalf.api.ILogger;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Baseclass for applications requiring an initial &quot;select&quot;
 * (&quot;enterTransaction&quot;) command and some PIN verification prior to application specific
 * operations.
 */
public abstract class AbstractCardHolderApplication extends CardApplicationAdapter implements ICardHolderApplication {
	
	@SuppressWarnings("hiding")
	private static final IMessageBundle Msg = PACKAGE.Messages;
	
	@SuppressWarnings("hiding")
	private static final ILogger Log = PACKAGE.Log;
	
	public static final Collection<String> DIGEST_ALGORITHMS_ALL = Arrays.asList(new String[] { "SHA1", "SHA256", "SHA384", "SHA512",
			"RIPEMD160", "RIPEMD256" });
	
	public static final Collection<String> DIGEST_ALGORITHMS_SHA1 = Arrays.asList(new String[] { "SHA1" });
	
	public static final Collection<String> DIGEST_ALGORITHMS_SHA1_SHA256_RIPEMD160 = Arrays.asList(new String[] { "SHA1", "SHA256",
			"RIPEMD160" });
	
	public static final Collection<String> DIGEST_ALGORITHMS_SHA256 = Arrays.asList(new String[] { "SHA256" });
	
	public static final Collection<String> DIGEST_ALGORITHMS_SHA1_SHA256_RIPEMD160_RIPEMD256 = Arrays.asList(new String[] { "SHA1",
			"SHA256", "RIPEMD160", "RIPEMD256" });
	
	public static final Collection<String> ENCRYPTION_ALGORITHMS_ALL = Arrays.asList(new String[] { "RSA", "ECDSA", "EC" });
	
	public static final Collection<String> ENCRYPTION_ALGORITHMS_RSA = Arrays.asList(new String[] { "RSA" });
	
	public static final Collection<String> ENCRYPTION_ALGORITHMS_ECDSA = Arrays.asList(new String[] { "ECDSA" });
	
	public static final Collection<String> ENCRYPTION_ALGORITHMS_EC = Arrays.asList(new String[] { "EC" });
	
	public static final Collection<String> ENCODING_SCHEMES_ALL = Arrays.asList(new String[] { "PKCS1Type1", "X509", "ISO9796-2-S1" });
	
	public static final Collection<String> ENCODING_SCHEMES_PKCS1Type1 = Arrays.asList(new String[] { "PKCS1Type1" });
	
	public static final Collection<String> ENCODING_SCHEMES_X509 = Arrays.asList(new String[] { "X509" });
	
	public static final Collection<String> ENCODING_SCHEMES_ISO9796_2_S1 = Arrays.asList(new String[] { "ISO9796-2-S1" });
	
	/**
	 * The total count of active protocol runs (decrypt or sign operations) on this
	 * card application.
	 */
	private int useCount = 0;
	
	private Collection<ICardHolderCertificate> cardHolderCertificates;
	
	private ICardHolderCertificate cardHolderCertificate;
	
	/**
	 * When a number of use before re-authentication is necessary: check and perform
	 * it ;-).
	 * 
	 * @throws CardApplicationException
	 */
	protected void basicOperationCleanup() throws CardApplicationException {
		// A restriction count of -1 means unlimited use, so the security state is never reset here
		// on that account.
		if (getRestrictionCount() != -1) {
			// Uses at or beyond the limit force re-authentication. For example, with a limit of 1
			// the state is reset after the first operation that called incUseCount.
			if (getUseCount() >= getRestrictionCount()) {
				basicResetSecurityState();
			}
		}
	}
	
	// need to reset security state on card
	@Override
	protected void basicResetSecurityStateCard() {
		// Restoring environment 1 is a best-effort cleanup; a card that refuses it must not abort
		// the reset, so the failure is swallowed.
		try {
			cmdMseRestore(1);
		}
		catch (CardApplicationException e) {
			// ignore
		}
	}
	
	@Override
	protected void basicResetUseCount() {
		useCount = 0;
	}
	
	/**
	 * Execute a &quot;SET&quot; command using an algorithm reference
	 * 
	 * @param component
	 *          The component type
	 * @param algorithmRef
	 * 
	 * @return The response
	 * 
	 * @throws CardApplicationException
	 *           In case of errors
	 */
	protected ResponseAPDU cmdMseSetComponentAlgoRef(int component, int algorithmRef) throws CardApplicationException {
		ICmdManageSecurityEnvironment cmd = getCommand(ICmdManageSecurityEnvironment.class);
		RequestAPDU request = cmd.createSetComponentAlgoRef(component, algorithmRef);
		return sendRequest(cmd, request);
	}
	
	/**
	 * Delegate to
	 * {@link ICmdManageSecurityEnvironment#createSetComponentKey(int, byte[])}
	 * 
	 * @param component
	 *          The component to execute the set operation for.
	 * @param key
	 *          The key object to use.
	 * 
	 * @return The response
	 * 
	 * @throws CardApplicationException
	 *           In case of errors
	 */
	protected ResponseAPDU cmdMseSetComponentKey(int component, byte[] key) throws CardApplicationException {
		ICmdManageSecurityEnvironment cmd = getCommand(ICmdManageSecurityEnvironment.class);
		RequestAPDU request = cmd.createSetComponentKey(component, key);
		return sendRequest(cmd, request);
	}
	
	/**
	 * 
	 * @param component
	 * @param key
	 * @param algorithmId
	 * 
	 * @return The response
	 * 
	 * @throws CardApplicationException
	 *           In case of errors
	 */
	protected ResponseAPDU cmdMseSetComponentKeyAlgo(int component, byte[] key, byte[] algorithmId) throws CardApplicationException {
		ICmdManageSecurityEnvironment cmd = getCommand(ICmdManageSecurityEnvironment.class);
		RequestAPDU request = cmd.createSetComponentKeyAlgo(component, key, algorithmId);
		return sendRequest(cmd, request);
	}
	
	/**
	 * 
	 * @param component
	 * @param key
	 * @param algorithmRef
	 * 
	 * @return The response
	 * 
	 * @throws CardApplicationException
	 *           In case of errors
	 */
	protected ResponseAPDU cmdMseSetComponentKeyAlgoRef(int component, byte[] key, int algorithmRef) throws CardApplicationException {
		ICmdManageSecurityEnvironment cmd = getCommand(ICmdManageSecurityEnvironment.class);
		RequestAPDU request = cmd.createSetComponentKeyAlgoRef(component, key, algorithmRef);
		return sendRequest(cmd, request);
	}
	
	/**
	 * @param mechanism
	 * @param key
	 * 
	 * @return The response
	 * 
	 * @throws CardApplicationException
	 *           In case of errors
	 */
	protected ResponseAPDU cmdMseSetTemplate(IMechanism mechanism, byte[] key) throws CardApplicationException {
		// The tag selects the control reference template for the set command: 0xB6 for signing,
		// 0xA4 for authentication and 0xB8 for confidentiality.
		int tag;
		if ("DST".equals(mechanism.getOperation())) {
			// digital signature template
			tag = 0xB6;
		}
		else if ("AT".equals(mechanism.getOperation())) {
			// authentication template
			tag = 0xA4;
		}
		else if ("CT".equals(mechanism.getOperation())) {
			// confidentiality template
			tag = 0xB8;
		}
		else {
			// Any operation name other than DST, AT or CT is rejected before anything is sent to
			// the card.
			throw new CardApplicationException("mechanism " + mechanism.getOperation() + " not supported");
		}
		// The precedence is fixed: an algorithm reference wins, then a stored security
		// environment, then a hex algorithm id, and only then the key alone. A value of -1 means
		// "not configured".
		if (mechanism.getAlgorithmRef() != -1) {
			return cmdMseSetComponentKeyAlgoRef(tag, key, mechanism.getAlgorithmRef());
		}
		else if (mechanism.getSecurityEnvironment() != -1) {
			// Restoring a security environment ignores the tag and the key; the card supplies both
			// from the stored environment.
			return cmdMseRestore(mechanism.getSecurityEnvironment());
		}
		else if (mechanism.getAlgorithmId() != null) {
			// The algorithm id is held as a hex string and is converted to raw bytes before it is
			// sent.
			return cmdMseSetComponentKeyAlgo(tag, key, HexTools.hexStringToBytes(mechanism.getAlgorithmId()));
		}
		else {
			return cmdMseSetComponentKey(tag, key);
		}
	}
	
	/**
	 * Delegate to
	 * {@link ICmdPerformSecurityOperation#createComputeDigitalSignature(byte[])}
	 * 
	 * @param digest
	 * 
	 * @return The response
	 * 
	 * @throws CardApplicationException
	 *           In case of errors
	 */
	protected ResponseAPDU cmdPsoComputeDigitalSignature(byte[] digest) throws CardApplicationException {
		ICmdPerformSecurityOperation cmd = getCommand(ICmdPerformSecurityOperation.class);
		RequestAPDU request = cmd.createComputeDigitalSignature(digest);
		return sendRequest(cmd, request);
	}
	
	/**
	 * Delegate to
	 * {@link ICmdPerformSecurityOperation#createComputeDigitalSignature(byte[], int)}
	 * 
	 * @param data
	 * @param encodingScheme
	 * 
	 * @return The response
	 * 
	 * @throws CardApplicationException
	 *           In case of errors
	 */
	protected ResponseAPDU cmdPsoComputeDigitalSignature(byte[] data, int encodingScheme) throws CardApplicationException {
		ICmdPerformSecurityOperation cmd = getCommand(ICmdPerformSecurityOperation.class);
		RequestAPDU request = cmd.createComputeDigitalSignature(data, encodingScheme);
		return sendRequest(cmd, request);
	}
	
	/**
	 * Delegate to
	 * {@link ICmdPerformSecurityOperation#createDecipher(byte[], int, int)}<br>
	 * Clients must ensure that the card state allows this operation.
	 * 
	 * @param data
	 * @param padIndicator
	 * @param encodingScheme
	 * 
	 * @return The response
	 * 
	 * @throws CardApplicationException
	 *           In case of errors
	 */
	protected ResponseAPDU cmdPsoDecipher(byte[] data, int padIndicator, int encodingScheme) throws CardApplicationException {
		ICmdPerformSecurityOperation cmd = getCommand(ICmdPerformSecurityOperation.class);
		RequestAPDU request = cmd.createDecipher(data, padIndicator, encodingScheme);
		return sendRequest(cmd, request);
	}
	
	/**
	 * Delegate to {@link ICmdPerformSecurityOperation#createHashUpload(byte[])}
	 * 
	 * @param hash
	 * 
	 * @throws CardApplicationException
	 *           In case of errors
	 */
	protected ResponseAPDU cmdPsoHashUpload(byte[] hash) throws CardApplicationException {
		ICmdPerformSecurityOperation cmd = getCommand(ICmdPerformSecurityOperation.class);
		RequestAPDU request = cmd.createHashUpload(hash);
		return sendRequest(cmd, request);
	}
	
	/**
	 * Return a default mechanism or <code>null</code>. Used as fallback in case of no
	 * other mechanism matches.
	 * 
	 * @return A default mechanism or <code>null</code>
	 */
	protected IMechanism createDefaultMechanism() {
		return null;
	}
	
	/**
	 * Detect a suitable mechanism to use for the following operations depending on the
	 * configured {@link CardApplicationBinding}s and call {@link #detectMechanismSupports(IMechanism)}.
	 * 
	 * @return A suitable mechanism object
	 * 
	 * @throws CardApplicationException
	 *           In case of errors
	 */
	protected IMechanism detectMechanism() throws CardApplicationException {
		// Without a selected certificate there is no binding to search, so null is returned and
		// the default mechanism is not consulted either.
		ICardHolderCertificate cardHolderCertificate = getCardHolderCertificate();
		if (cardHolderCertificate == null) {
			return null;
		}
		CardApplicationBinding binding = lookupBinding(cardHolderCertificate);
		if (binding == null) {
			return createDefaultMechanism();
		}
		List<IMechanism> mechanisms = binding.getMechanisms();
		// The outer loop sets the preference order. The first mechanism that matches the earliest
		// entry and passes detectMechanismSupports is chosen, and "ANY" matches every operation.
		for (String op : getMechanismPrecedence()) {
			for (IMechanism mechanism : mechanisms) {
				if (!op.equals(mechanism.getOperation()) && !"ANY".equals(op)) {
					continue;
				}
				if (detectMechanismSupports(mechanism)) {
					return mechanism;
				}
			}
		}
		// This is reached both when no mechanism matches and when the list of mechanisms is empty.
		return createDefaultMechanism();
	}
	
	/**
	 * Check whether the represented {@link IMechanism} is supported.<br>
	 * Subclasses should override to restrict the kind of supported mechanisms.
	 * 
	 * @param mechanism
	 * 
	 * @return Whether the represented {@link IMechanism} is currently supported
	 * 
	 * @throws CardApplicationException
	 *           In case of an internal error
	 */
	protected boolean detectMechanismSupports(IMechanism mechanism) throws CardApplicationException {
		return true;
	}
	
	@Override
	protected CardFileSelector getAuthenticationPath() {
		return getApplicationPath();
	}
	
	/**
	 * Override to return the implied pin info (default returns the one included in the
	 * certificate)
	 */
	@Override
	public IPinInfo getAuthenticationPinInfo() {
		// This returns null when no certificate has been selected yet.
		if (getCardHolderCertificate() != null) {
			return getCardHolderCertificate().getPinInfo();
		}
		return null;
	}
	
	@Override
	protected IMessage getAuthenticationPromptExpanded(boolean toSpe) {
		return getAuthenticationPrompt(getMsgPromptCodeAuthentication(), getAuthenticationPrompt(), getCard(), getAuthenticationPinInfo(),
				getCardHolderCertificate(), toSpe);
	}
	
	@Override
	public ICardHolderCertificate getCardHolderCertificate() {
		return cardHolderCertificate;
	}
	
	/**
	 * The array containing the mechanism types "DST", "AT", "CT" or "ANY" in their
	 * order of preference with which to detect a usable {@link IMechanism} to use.
	 */
	protected String[] getMechanismPrecedence() {
		return new String[] { "ANY" };
	}
	
	@Override
	protected IMessageBundle getMessageBundle() {
		return Msg;
	}
	
	@Override
	public Collection<ICardHolderCertificate> getSupportedCardHolderCertificates() {
		// The certificates are built lazily on first access and cached. Later changes to the
		// bindings are not reflected.
		if (cardHolderCertificates == null) {
			cardHolderCertificates = createCardHolderCertificates(getBindings());
		}
		return cardHolderCertificates;
	}
	
	/**
	 * @return Currently registered number of signature operations without re-verification.
	 */
	public int getUseCount() {
		return useCount;
	}
	
	/**
	 * Subclasses may call this to increment the use count.
	 * 
	 */
	protected void incUseCount() {
		useCount++;
	}
	
	/**
	 * Find a {@link CardApplicationBinding} for the {@link ICardHolderCertificate}
	 * represented object from the card application configuration (<code>null</code> if
	 * not found).
	 * 
	 * @param cardHolderCertificate
	 *          The {@link ICardHolderCertificate} to check
	 * 
	 * @return A {@link CardApplicationBinding} object or <code>null</code>.
	 */
	protected CardApplicationBinding lookupBinding(ICardHolderCertificate cardHolderCertificate) {
		// Returns the first binding whose certificate info matches; the order of getBindings
		// decides which one wins when there are duplicates.
		Collection<CardApplicationBinding> bindings = getBindings();
		for (CardApplicationBinding binding : bindings) {
			// The match uses reference identity (==), not equals, so only the very same info
			// instance found in the bindings will match.
			if (binding.getCardHolderCertificateInfo() == cardHolderCertificate.getInfo()) {
				return binding;
			}
		}
		return null;
	}
	
	@Override
	public void setCardHolderCertificate(ICardHolderCertificate certificate) {
		this.cardHolderCertificate = certificate;
	}
}
