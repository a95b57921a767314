package de.obvara.security.crlstore;

import de.obvara.security.crl.IUpdateResult;
import de.obvara.security.crl.IX509CRL;

import java.io.IOException;
import java.security.cert.CRLException;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

/**
 * A node is an API for a node that represents an X509 CRL
 * 
 */
public interface IX509CRLNode extends ICRLNode {

	/**
	 * Adds a location the CRL can be fetched from.
	 */
	void addURL(String url);

	void adjustName();

	/**
	 * Decide whether it can be tried to update this node. For some
	 * {@link IX509CRL}s, it is impossible to fetch it by url.
	 */
	boolean canUpdate();

	boolean containsURL(String url);

	/**
	 * Fetch the expiry date of crl. If the current crl is not loadable, null is
	 * returned.
	 * 
	 * @return the date the CRL expires
	 */
	Date getExpiryDate();

	/**
	 * Return an array of X500Principal that are issuers for this crl. If the
	 * current crl is not loadable, null is returned.
	 * 
	 * @return array of X500Principal
	 */
	X500Principal[] getIssuers();

	/**
	 * May fail when the CRL data cannot be read or parsed.
	 */
	IX509CRL getX509CRL() throws IOException, CRLException;

	/**
	 * Return true if the current crl is outdated.
	 * 
	 * @return boolean
	 */
	boolean isOutdated();

	/**
	 * force requests an update even when the CRL is not yet outdated.
	 */
	IUpdateResult update(boolean force);

}
