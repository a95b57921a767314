package de.obvara.security.signature.additionalinfo;

/**
 * A container for handling generic additional informations.
 * 
 */
public interface IAdditionalInfoSet {

	/**
	 * 
	 * @return The AdditionalInfoDefinition of this set.
	 */
	public IAdditionalInfoDefinition getDefinition();

	/**
	 * Returns the value for the specified additional information.
	 * 
	 * @param key
	 *            The key definition.
	 * @return Returns the value for a specified key, null if there is no
	 *         assigned value for the key.
	 */
	public String getValue(IAdditionalInfo key);

	/**
	 * Returns the value for the specified additional information.
	 * 
	 * @param key
	 *            The key name.
	 * @return Returns the value for a specified key, null if there is no
	 *         assigned value for the key.
	 */
	public String getValue(String key);

	/**
	 * Sets a value for the specified additional information, existing values
	 * will be overwritten.
	 * 
	 * @param key
	 *            The key definition.
	 * @param value
	 *            The new value.
	 */
	public void setValue(IAdditionalInfo key, String value);

	/**
	 * Sets a value for the specified additional information.
	 * 
	 * @param key
	 *            The key name.
	 * @param value
	 *            The new value.
	 */
	public void setValue(String key, String value);
}
