package de.obvara.asn1.ers;

import de.obvara.asn1.common.SequenceType;
import de.obvara.asn1.model.ASN1Based;

/**
 * The dynamic list of ArchiveTimeStampChains in an LtANS or an EvidenceRecord.
 * 
 * <pre>
 * 
 * ArchiveTimeStampSequence ::= SEQUENCE {
 *  ArchiveTimeStampChain 
 * }
 * 
 * </pre>
 * 
 */
public class ArchiveTimeStampSequence extends SequenceType<ArchiveTimeStampChain> {
	
	/**
	 * Shared factory used by EvidenceRecord to wrap its untagged field at index 2.
	 */
	public static final ArchiveTimeStampSequence.Factory FACTORY = new ArchiveTimeStampSequence.Factory();

	public static class Factory extends ASN1Based.Factory<ArchiveTimeStampSequence> {
	}

	public ArchiveTimeStampSequence() {
		// Each element is wrapped as an ArchiveTimeStampChain, which in turn holds
		// ArchiveTimeStamps.
		super(ArchiveTimeStampChain.FACTORY);
	}
}
