package de.obvara.pdf.signature.history;

import java.util.List;

/**
 * This registry holds the IChangeIdentifier objects that are used to classify the changes between
 * revisions.
 */
public interface IChangeIdentifierRegistry {
	/**
	 * Return the {@link List} of {@link IChangeIdentifier} objects
	 * registered with the receiver object.
	 * 
	 * @return A <code>List</code> of all registered identifiers
	 */
	public List<IChangeIdentifier> getIdentifiers();

	/**
	 * Add the specified {@link IChangeIdentifier} object to the list of
	 * identifiers used in the validation of this object.
	 * 
	 * @param revIdentifier
	 */
	public void registerIdentifier(IChangeIdentifier revIdentifier);

	/**
	 * remove the specified
	 * {@link IChangeIdentifier} object from
	 * the list of identifiers used in the validation of this object.
	 * 
	 * @param revIdentifier
	 */
	public void unregisterIdentifier(IChangeIdentifier revIdentifier);
}
