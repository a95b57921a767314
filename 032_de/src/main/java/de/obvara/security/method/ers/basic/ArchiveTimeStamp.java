/*
 * Wraps a parsed ASN.1 archive timestamp and converts its parts once, in the constructor, into
 * higher-level types: the digest algorithm identifier, a chain of partial hash trees, a timestamp
 * token and an attribute map. The getters return these stored fields, except
 * getDigestAlgorithmName, which derives a readable name from the stored OID on each call.
 */
package de.obvara.security.method.ers.basic;

import de.obvara.asn1.common.AlgorithmIdentifier;
import de.obvara.asn1.ers.PartialHashtree;
import de.obvara.asn1.x509.attr.Attributes;
import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.method.ers.IArchiveTimeStamp;
import de.obvara.security.method.ers.IPartialHashTree;
import de.obvara.security.method.cms.signature.AttributeMap;
import de.obvara.security.method.cms.timestamp.TimestampToken;
import de.obvara.security.signature.attribute.IAttributeMap;
import de.obvara.security.timestamp.ITimestampToken;

/**
 * A single timestamp in an timestamp chain
 */
public class ArchiveTimeStamp implements IArchiveTimeStamp {

	private ITimestampToken timestamp;

	private IAttributeMap attributeMap;

	private AlgorithmIdentifier digestAlgorithm;

	private byte[] digestAlgorithmParams;

	private de.obvara.asn1.ers.ArchiveTimeStamp impl;

	private IPartialHashTree reducedHashTree;

	public ArchiveTimeStamp(de.obvara.asn1.ers.ArchiveTimeStamp impl) {
		super();
		this.impl = impl;
		// init reads everything through getImpl, so impl must be assigned before this call.
		init();
	}

	@Override
	public IAttributeMap getAttributes() {
		return attributeMap;
	}

	@Override
	public String getDigestAlgorithmName() {
		// Falls back to the raw OID when the lookup finds no known algorithm, so an unknown OID
		// such as 1.2.3 is returned unchanged.
		DigestAlgorithm algorithm = DigestAlgorithm.lookupAlgorithm(getDigestAlgorithmOid());
		if (algorithm != null) {
			return algorithm.getCanonicalName();
		} else {
			return getDigestAlgorithmOid();
		}
	}

	@Override
	public String getDigestAlgorithmOid() {
		if (digestAlgorithm == null) {
			return null;
		}
		return digestAlgorithm.getAlgorithm();
	}

	public byte[] getDigestAlgorithmParams() {
		return digestAlgorithmParams;
	}

	public de.obvara.asn1.ers.ArchiveTimeStamp getImpl() {
		return impl;
	}

	@Override
	public IPartialHashTree getReducedHashTree() {
		return reducedHashTree;
	}

	@Override
	public ITimestampToken getTimestamp() {
		return timestamp;
	}

	protected void init() {
		// Must be set first, because the partial hash tree below is built with the name derived
		// from this identifier.
		digestAlgorithm = getImpl().getDigestAlgorithm();

		PartialHashtree[] reducedHashtree = getImpl().getReducedHashtree();
		if (reducedHashtree != null) {
			reducedHashTree = PartialHashTree.create(getDigestAlgorithmName(), reducedHashtree);
		}

		timestamp = TimestampToken.create(getImpl().getTimeStamp());

		Attributes attributes = getImpl().getAttributes();
		// Without attributes, attributeMap stays null and getAttributes returns null.
		if (attributes != null) {
			this.attributeMap = new AttributeMap(attributes);
		}
	}
}
