package de.obvara.security.tl;

import de.obvara.security.signature.ISignatureContainer;

import java.io.IOException;
import java.util.Date;
import java.util.List;

import org.etsi.uri._02231.v2.TrustStatusListType;

/**
 * One parsed trusted list with its providers and pointers to further lists.
 */
public interface ITrustedList {

	/**
	 * Date the list was issued.
	 */
	public Date getDateIssued();

	/**
	 * Date by which a newer list is expected.
	 */
	public Date getDateNextUpdate();

	/**
	 * The actual implementation of the trusted list.
	 * 
	 * @return The actual implementation of the trusted list
	 */
	public TrustStatusListType getImpl();

	/**
	 * The operator dependent name as used in the List.
	 * 
	 * @return The operator dependent name.
	 */
	public String getOperatorName();

	/**
	 * All providers in this list.
	 */
	public List<ITrustServiceProvider> getProviders();

	/**
	 * Signature over the list; reading it can fail with IOException.
	 */
	public ISignatureContainer getSignatureContainer() throws IOException;

	/**
	 * The territory of the List.
	 * 
	 * @return The territory.
	 */
	public String getTerritory();

	/**
	 * The pointers to other Lists.
	 * 
	 * @return The pointers to other Lists.
	 */
	public List<ITrustedListPointer> getTSLPointers();

}
