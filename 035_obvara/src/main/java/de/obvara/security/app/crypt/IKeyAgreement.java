package de.obvara.security.app.crypt;

/**
 * Save infos for an InKeyAgreement structure.
 */
public interface IKeyAgreement {

	/**
	 * The originator, possibly null.
	 */
	public IOriginator getOriginator();

}
