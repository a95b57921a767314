package de.obvara.security.signature.additionalinfo;

import java.util.List;

/**
 * A specific additional info generic field used in IAdditionalInfoSet.
 * 
 */
public interface IAdditionalInfo {

	/**
	 * @return The localized name of the key
	 */
	public String getLocalizedName();

	/**
	 * @return The name of the key
	 */
	public String getName();

	/**
	 * 
	 * @return A list with all predefined values.
	 */
	public List getPredefinedValues();

	/**
	 * @return true, if there are predefined values
	 */
	public boolean hasPredefinedValues();

}
