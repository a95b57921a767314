package de.obvara.security.smartcard.model;

import de.obvara.security.smartcard.app.filesystem.CardFileSelector;

import java.util.List;

/**
 * Information about a private key relevant while working with a card.
 * 
 */
public interface IPrivateKeyInfo {

	/**
	 * Directory the key reference is relative to; relocate changes only this value.
	 */
	public CardFileSelector getDirectory();

	/**
	 * return the algorithm supported by the respective key
	 */
	public String getEncryptionAlgorithmName();

	/**
	 * Return the symbolic name of the privatekey
	 */
	public String getId();

	/**
	 * The supported algorithms for a key
	 */
	public List<IMechanism> getMechanisms();

	/**
	 * Return the card specific reference to the private key
	 */
	public byte[] getReference();

	/**
	 * Lookup an allowed {@link IMechanism} by adddressing its id.
	 * 
	 * @param mechanismId
	 * @return The matching Mechanism or <code>null</code>
	 */
	public IMechanism lookupMechanism(String mechanismId);

	/**
	 * Returns a copy that points at another directory and keeps the same id, reference, algorithm
	 * and mechanisms.
	 */
	public IPrivateKeyInfo relocate(CardFileSelector directory);

}
