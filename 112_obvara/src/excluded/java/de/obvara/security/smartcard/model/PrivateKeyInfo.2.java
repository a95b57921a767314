/*
 * Describes one private key on a card: its id, the directory it lives in, its byte reference, an
 * encryption algorithm name and the mechanisms it supports. Every field is set once in the
 * constructor. lookupMechanism searches the list by mechanism id, and relocate builds a copy of
 * the record for another directory.
 */
package de.obvara.security.smartcard.model;

import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.tools.message.IMessageBundle;

import java.util.ArrayList;
import java.util.List;

/**
 * A basic implementation for {@link IPrivateKeyInfo}.
 * 
 */
public class PrivateKeyInfo implements IPrivateKeyInfo {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private final CardFileSelector directory;

	private final byte[] reference;

	private final String encryptionAlgorithmName;

	private final List<IMechanism> mechanisms;

	private final String id;

	public PrivateKeyInfo(String id, CardFileSelector directory,
			byte[] reference, String encryptionAlgorithmName,
			List<IMechanism> mechanisms) {
		super();
		this.id = id;
		this.directory = directory;
		this.reference = reference;
		this.encryptionAlgorithmName = encryptionAlgorithmName;
		this.mechanisms = mechanisms;
	}

	public CardFileSelector getDirectory() {
		return directory;
	}

	public String getEncryptionAlgorithmName() {
		return encryptionAlgorithmName;
	}

	public String getId() {
		return id;
	}

	public List<IMechanism> getMechanisms() {
		// Returns a new list, so callers cannot add or remove mechanisms of this key.
		return new ArrayList<IMechanism>(mechanisms);
	}

	public byte[] getReference() {
		// Returns the held array, not a copy.
		return reference;
	}

	public IMechanism lookupMechanism(String id) {
		for (IMechanism mechanism : mechanisms) {
			// Linear search; the first mechanism whose id matches wins, and a null id throws here
			// unless the list is empty.
			if (id.equals(mechanism.getId())) {
				return mechanism;
			}
		}
		return null;
	}

	public PrivateKeyInfo relocate(CardFileSelector directory) {
		// The copy shares the reference array and the mechanisms list with this record.
		return new PrivateKeyInfo(getId(), directory, getReference(),
				getEncryptionAlgorithmName(), mechanisms);
	}

}
