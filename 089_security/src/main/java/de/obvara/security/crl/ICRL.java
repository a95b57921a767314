package de.obvara.security.crl;

import java.io.IOException;
import java.security.cert.CRLException;
import java.util.List;

import javax.security.auth.x500.X500Principal;

/**
 * A named, stored CRL of a {@link ICRLContainer}, with the remote locations it can be updated
 * from.
 */
public interface ICRL {

	/**
	 * The remote locations of the CRL; the list is live and may be changed.
	 * 
	 * @return The remote locations of the CRL
	 */
	public List<IRemoteAccessInfo> getAccessInfos();

	/**
	 * @return The issuers of the CRL, empty if no CRL is stored yet.
	 */
	public X500Principal[] getIssuers();

	/**
	 * May be null for a CRL that was created new and never named.
	 */
	public String getName();

	/**
	 * @return The stored CRL or null if there is none yet.
	 */
	public IX509CRL getX509CRL() throws IOException, CRLException;

	/**
	 * Persist name, access infos and CRL.
	 */
	public void save() throws IOException;

	/**
	 * Changes only the name held in memory; call save to persist it.
	 */
	public void setName(String name);

	/**
	 * Fetch the CRL from the remote locations, the first that succeeds wins.
	 * 
	 * @return The outcome
	 */
	public IUpdateResult update();

}
