package de.obvara.security.crl;

import de.obvara.security.certificate.IX509Certificate;

import java.util.Collection;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

/**
 * The criteria for a CRL lookup.
 */
public interface IX509CRLSelector {

	/**
	 * @return The certificate whose revocation state is checked, or null.
	 */
	public IX509Certificate getCertificateChecking();

	/**
	 * @return The date the CRL must be valid at, or null for any date.
	 */
	public Date getDateAndTime();

	/**
	 * @return The CRL issuers accepted, or null for any issuer.
	 */
	public Collection<X500Principal> getIssuers();

}
