/*
 * Decrypts with a card holder key: decrypt authenticates, counts the use, calls the card-specific
 * basicDecrypt and always runs cleanup, resetting the security state when decryption fails.
 * createPSOOutput removes the output encoding a mechanism names, and the algorithm names come from
 * the selected certificate or from the bindings.
 */
package de.obvara.security.smartcard.app.common;

import de.obvara.security.encoding.PKCS1Type2Encoding;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.IMechanism;
import de.obvara.security.smartcard.model.app.CardApplicationBinding;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.message.IMessageBundle;

import jakarta.annotation.PostConstruct;

import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Abstract base class for decryption.
 * 
 */
abstract public class AbstractDecryptApp extends AbstractCardHolderApplication
		implements IDecryptApplication {

	private final static IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Perform the card specific decryption.
	 * 
	 * @param data
	 *            The encrypted data.
	 * 
	 * @return The decrypted data.
	 * 
	 * 
	 */
	abstract protected byte[] basicDecrypt(byte[] data)
			throws CardApplicationException;

	/**
	 * A null or "Raw" encoding returns the data unchanged; "PKCS1Type2" removes the padding, with
	 * its IOException wrapped in CardApplicationException; any other name is rejected.
	 */
	protected byte[] createPSOOutput(byte[] data, IMechanism mechanism)
			throws CardApplicationException {
		String name = mechanism.getOutputEncodingAlgorithmName();
		if (name == null) {
			return data;
		}
		if ("Raw".equals(name)) {
			// nothing to do
			return data;
		}
		if ("PKCS1Type2".equals(name)) {
			PKCS1Type2Encoding encoding = new PKCS1Type2Encoding();
			try {
				return encoding.decode(data);
			} catch (IOException e) {
				throw CardApplicationException.create(e);
			}
		}
		throw new CardApplicationException("encoding " + name
				+ " not supported");
	}

	@Override
	public final byte[] decrypt(byte[] encryptedData)
			throws CardApplicationException {
		// Authentication runs before the try, so its failure neither resets the security state nor
		// runs cleanup.
		authenticate();
		try {
			incUseCount();
			return basicDecrypt(encryptedData);
		} catch (CardApplicationException e) {
			// Only CardApplicationException resets the security state; other exceptions still
			// reach the cleanup but skip the reset.
			basicResetSecurityState();
			throw e;
		} finally {
			basicOperationCleanup();
		}
	}

	@Override
	protected Class<? extends ICardApplication> getCardApplicationType() {
		return IDecryptApplication.class;
	}

	@Override
	public String getEncryptionAlgorithmName() {
		// A selected certificate wins; otherwise the loop returns the first binding's name at
		// once, and null is returned when there are no bindings.
		if (getCardHolderCertificate() != null) {
			return getCardHolderCertificate().getPrivateKeyInfo()
					.getEncryptionAlgorithmName();
		}
		for (Iterator iterator = getBindings().iterator(); iterator.hasNext();) {
			CardApplicationBinding binding = (CardApplicationBinding) iterator
					.next();
			return binding.getCardHolderCertificateInfo().getPrivateKeyInfo()
					.getEncryptionAlgorithmName();
		}
		return null;
	}

	@Override
	protected IMessageBundle getMessageBundle() {
		return Msg;
	}

	@Override
	protected String getMsgPromptCodePrefix() {
		return "DecryptApp";
	}

	@Override
	public Collection<String> getSupportedEncryptionAlgorithmNames() {
		// A set, so bindings that share an algorithm yield one name.
		Set<String> names = new HashSet<String>();
		for (CardApplicationBinding binding : getBindings()) {
			names.add(binding.getCardHolderCertificateInfo().getPrivateKeyInfo()
					.getEncryptionAlgorithmName());
		}
		return names;
	}

	@Override
	@PostConstruct
	public void initialize() throws CardApplicationException {
		super.initialize();
		// The restriction count comes from the card product's global restriction and is read after
		// the parent setup.
		setRestrictionCount(getCardProduct().getGlobalRestriction(
				getCardConnection()));
	}
}
