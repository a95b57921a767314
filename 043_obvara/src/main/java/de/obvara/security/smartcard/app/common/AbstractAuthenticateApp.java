package de.obvara.security.smartcard.app.common;

import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.app.CardApplicationBinding;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.message.IMessageBundle;

import jakarta.annotation.PostConstruct;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Base for card applications that sign a challenge with the selected card holder key; subclasses
 * only supply the raw signing step.
 */
public abstract class AbstractAuthenticateApp extends AbstractCardHolderApplication
		implements IAuthenticateApplication {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	private int maximumChallengeLength = 64;

	/**
	 * Perform the actual signature creation, without any pre- or post-processing. The
	 * parameter is the bytes to sign.
	 *
	 * @param dataToSign
	 * @return
	 * @throws CardApplicationException
	 */
	protected abstract byte[] basicSign(byte[] dataToSign) throws CardApplicationException;

	@Override
	protected Class<? extends ICardApplication> getCardApplicationType() {
		return IAuthenticateApplication.class;
	}

	protected String getDefaultEncodingSchemeName() {
		return "PKCS1Type1";
	}

	/*
	 * If a certificate is selected, use the key type from that certificate. If no
	 * certificate is selected, use the key type from the _first_ certificate.
	 */
	@Override
	public String getEncryptionAlgorithmName() {
		// A selected certificate always wins; the first binding is only a fallback, and null is
		// returned when there are no bindings.
		if (getCardHolderCertificate() != null) {
			return getCardHolderCertificate().getPrivateKeyInfo().getEncryptionAlgorithmName();
		}
		Iterator<CardApplicationBinding> iterator = getBindings().iterator();
		if (iterator.hasNext()) {
			CardApplicationBinding binding = iterator.next();
			return binding.getCardHolderCertificateInfo().getPrivateKeyInfo().getEncryptionAlgorithmName();
		}
		return null;
	}

	/**
	 * The maximum supported challenge length in bytes.
	 * 
	 * @return The maximum challenge lenght
	 */
	@Override
	public int getMaximumChallengeLength() {
		return maximumChallengeLength;
	}

	@Override
	protected IMessageBundle getMessageBundle() {
		return Msg;
	}

	@Override
	protected String getMsgPromptCodePrefix() {
		return "AuthenticateApp";
	}

	/*
	 * Returns the union of all possible encryption algorithm names.
	 */
	@Override
	public Collection<String> getSupportedEncryptionAlgorithmNames() {
		// A set, so bindings sharing one algorithm yield it once; iteration order is not fixed.
		Set<String> names = new HashSet<String>();
		for (Iterator<CardApplicationBinding> iterator = getBindings().iterator(); iterator.hasNext();) {
			CardApplicationBinding binding = iterator.next();
			names.add(binding.getCardHolderCertificateInfo().getPrivateKeyInfo().getEncryptionAlgorithmName());
		}
		return names;
	}

	@PostConstruct
	@Override
	public void initialize() throws CardApplicationException {
		super.initialize();
		// The configured "maxChallenge" overrides the default of 64 only when present, since the
		// current value is passed as fallback.
		setMaximumChallengeLength(ElementTools.getInt(getConfiguration(), "maxChallenge", getMaximumChallengeLength()));
		// Runs after super.initialize(), so the card product and connection it needs are already
		// set up.
		setRestrictionCount(getCardProduct().getGlobalRestriction(getCardConnection()));
	}

	public void setMaximumChallengeLength(int maxChallengeLength) {
		this.maximumChallengeLength = maxChallengeLength;
	}

	@Override
	public final byte[] sign(byte[] dataToSign) throws CardApplicationException {
		// Authentication comes first and outside the try, so a failed pin entry neither counts a
		// use nor triggers the cleanup below.
		authenticate();
		try {
			// Counted before signing, so a failed attempt still uses up one of the restricted
			// operations.
			incUseCount();
			return basicSign(dataToSign);
		} catch (CardApplicationException e) {
			// On a card error the security state is reset at once, whatever the use count, and the
			// error is rethrown unchanged.
			basicResetSecurityState();
			throw e;
		} finally {
			// Runs on success and failure alike; resets the security state once the use count
			// reaches the restriction count.
			basicOperationCleanup();
		}
	}
}
