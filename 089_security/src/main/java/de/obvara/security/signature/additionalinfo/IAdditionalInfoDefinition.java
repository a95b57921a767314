package de.obvara.security.signature.additionalinfo;

/**
 * Iteration yields the definitions; isEmpty lets callers skip empty sets.
 */
public interface IAdditionalInfoDefinition extends Iterable<IAdditionalInfo> {

	/**
	 * @return true, if there are no AdditionalInfo definitions.
	 */
	public boolean isEmpty();

}
