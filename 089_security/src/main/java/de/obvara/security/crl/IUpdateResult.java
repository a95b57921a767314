package de.obvara.security.crl;

import java.util.Date;

/**
 * The outcome of updating a CRL from its remote locations.
 */
public interface IUpdateResult {

	/**
	 * @return A message describing the failure, or null if the update was successful.
	 */
	public String getErrorMessage();

	/**
	 * @return The time of the update attempt.
	 */
	public Date getTime();

	/**
	 * @return true if a CRL could be fetched.
	 */
	public boolean isSuccessful();

}
