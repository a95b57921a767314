/*
 * A sequence type for ArchiveTimeStamp elements. Its constructor gives the SequenceType base
 * ArchiveTimeStamp.FACTORY.
 */
package de.obvara.asn1.ers;

import de.obvara.asn1.common.SequenceType;
import de.obvara.asn1.model.ASN1Based;

public class ArchiveTimeStampChain extends SequenceType<ArchiveTimeStamp> {

	public static final ArchiveTimeStampChain.Factory FACTORY = new ArchiveTimeStampChain.Factory();

	static public class Factory extends ASN1Based.Factory<ArchiveTimeStampChain> {
	}

	public ArchiveTimeStampChain() {
		super(ArchiveTimeStamp.FACTORY);
	}

}
