package com.rentatix.security.crlstore;

import de.obvara.security.crl.IUpdateResult;
import de.obvara.security.crl.IX509CRL;

import java.io.IOException;
import java.security.cert.CRLException;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

/**
 * Node backed by a single X.509 CRL that can be refreshed from its URLs.
 */
public interface IX509CRLNode extends ICRLNode {

	public void addURL(String string);

	public void adjustName();

	public boolean canUpdate();

	public boolean containsURL(String url);

	public Date getExpiryDate();

	/**
	 * Return the issuers currently found in the crl(s).
	 * 
	 * @return The principals of the issuer(s) associated with this crl node.
	 */
	public X500Principal[] getIssuers();

	/**
	 * Throws if the CRL data cannot be read or parsed; tree searches skip such nodes.
	 */
	public IX509CRL getX509CRL() throws IOException, CRLException;

	public boolean isOutdated();

	/**
	 * When force is true the update runs even if the CRL is not outdated.
	 */
	public IUpdateResult update(boolean force);
}
