/*
 * Holds one card private key: id, directory, card reference bytes, encryption algorithm name and
 * the mechanisms it allows. All fields are final; relocate makes a copy bound to another directory
 * instead of changing this one.
 */
package de.obvara.security.smartcard.model;

import de.obvara.security.smartcard.app.filesystem.CardFileSelector;

import java.util.ArrayList;
import java.util.List;

public class PrivateKeyInfo implements IPrivateKeyInfo {

	private final CardFileSelector directory;

	private final byte[] reference;

	private final String id;

	private final String encryptionAlgorithmName;

	private final List<IMechanism> mechanisms;

	public PrivateKeyInfo(String name, CardFileSelector pDirectory,
			byte[] reference, String encryptionAlgorithmName,
			List<IMechanism> mechanisms) {
		super();
		this.id = name;
		this.directory = pDirectory;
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
		// Returns a new list each call, so callers cannot add or remove mechanisms of this key.
		return new ArrayList<IMechanism>(mechanisms);
	}

	@Override
	public byte[] getReference() {
		return reference;
	}

	@Override
	public IMechanism lookupMechanism(String mechanismId) {
		// Linear scan returning the first mechanism with that id, or null; mechanismId must be
		// non-null while the list has entries.
		for (IMechanism mechanism : mechanisms) {
			if (mechanismId.equals(mechanism.getId())) {
				return mechanism;
			}
		}
		return null;
	}

	@Override
	public PrivateKeyInfo relocate(CardFileSelector dir) {
		// The copy keeps id, reference and algorithm and shares the same mechanism list, so only
		// the directory differs.
		return new PrivateKeyInfo(getId(), dir, getReference(),
				getEncryptionAlgorithmName(), mechanisms);
	}

}
