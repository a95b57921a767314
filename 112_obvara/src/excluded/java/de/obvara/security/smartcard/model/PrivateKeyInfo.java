/*
 * Describes a private key on the card by id, directory, raw key reference, encryption algorithm
 * name and the mechanisms it supports. All fields are final. relocate gives the same key
 * description bound to another directory.
 */
package de.obvara.security.smartcard.model;

import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.tools.message.IMessageBundle;

import java.util.ArrayList;
import java.util.List;

public class PrivateKeyInfo implements IPrivateKeyInfo {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private final String encryptionAlgorithmName;

	private final byte[] reference;

	private final CardFileSelector directory;

	private final String id;

	private final List<IMechanism> mechanisms;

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

	@Override
	public CardFileSelector getDirectory() {
		return directory;
	}

	@Override
	public String getEncryptionAlgorithmName() {
		return encryptionAlgorithmName;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public List<IMechanism> getMechanisms() {
		// Returns a copy of the list, so callers cannot add or remove mechanisms of this key.
		return new ArrayList<IMechanism>(mechanisms);
	}

	@Override
	public byte[] getReference() {
		return reference;
	}

	@Override
	public IMechanism lookupMechanism(String id) {
		for (IMechanism mechanism : mechanisms) {
			if (id.equals(mechanism.getId())) {
				return mechanism;
			}
		}
		return null;
	}

	@Override
	public PrivateKeyInfo relocate(CardFileSelector directory) {
		return new PrivateKeyInfo(getId(), directory, getReference(),
				getEncryptionAlgorithmName(), mechanisms);
	}

}
