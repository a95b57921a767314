package de.obvara.security.method.ers;

import de.obvara.security.signature.attribute.IAttributeMap;
import de.obvara.security.timestamp.ITimestampToken;

/**
 * A single timestamp in an timestamp chain
 */
public interface IArchiveTimeStamp {

	/**
	 * May be null when the record carries no attributes.
	 */
	public IAttributeMap getAttributes();

	/**
	 * Falls back to the OID when the algorithm is not known.
	 */
	public String getDigestAlgorithmName();

	public String getDigestAlgorithmOid();

	/**
	 * @return "reduced Hash(es,d) (simplified Hash Tree)" or null if there is none
	 */
	public IPartialHashTree getReducedHashTree();

	/**
	 * @return The timestamp
	 */
	public ITimestampToken getTimestamp();
}
