package de.obvara.asn1.ers;

import de.obvara.asn1.common.AlgorithmIdentifier;
import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1SequenceHolder;
import de.obvara.asn1.model.ASN1ValueHolder;

/**
 * An implementation for the Evidence Record as defined in RFC 4998
 * 
 * <pre>
 * 
 * EvidenceRecord ::= SEQUENCE {
 *  version INTEGER { v1(1) },
 *  digestAlgorithms DigestAlgorithmIdentifiers,
 *  cryptoInfos [0] IMPLICIT CryptoInfos OPTIONAL,
 *  encryptionInfo [1] IMPLICIT EncryptionInfo OPTIONAL,
 *  archiveTimeStampSequence ArchiveTimeStampSequence
 *  }
 * 
 * ArchiveTimeStampSequence ::= SEQUENCE {
 *  ArchiveTimeStampChain 
 * }
 * 
 * ArchiveTimeStampChain ::= SEQUENCE {
 *  ArchiveTimeStamp 
 * }
 * 
 * ArchiveTimeStamp ::= ArchiveTimeStamp
 * 
 * </pre>
 * 
 */
public class EvidenceRecord extends ASN1Based {
	

	public static final EvidenceRecord.Factory FACTORY = new EvidenceRecord.Factory();

	public static class Factory extends ASN1Based.Factory<EvidenceRecord> {
	}

	/**
	 * Get the set of ArchiveTimeStampChains arranged chronologically.
	 * 
	 * 
	 * @return the ATS sequence
	 */
	public ArchiveTimeStampSequence getArchiveTimeStampSequence() {
		// Index 2 skips version and digestAlgorithms, the two untagged fields before it.
		ASN1ValueHolder holder = getValueHolder().getNextNotTagged(2);
		return ArchiveTimeStampSequence.FACTORY.create(holder);
	}

	/**
	 * A sequence of cryptographic information relating to the digest computed
	 * on the first (or only) archive time-stamp token. These MAY be used to
	 * verify the first (or only!) existing archive time-stamp token.
	 * <p>
	 * For further information see RFC 4998 3.2
	 * 
	 * @return the crypto information from context specific field [0]
	 */
	public CryptoInfos getCryptoInfos() {
		// The search starts at child 2, after version and digestAlgorithms, and reads implicitly
		// as the IMPLICIT tag requires.
		ASN1ValueHolder holder = getValueHolder()
				.getNextTaggedGetChild(2, 0, false);
		return CryptoInfos.FACTORY.create(holder);
	}

	/**
	 * Returns a set of message digest algorithm identifiers used by the
	 * archive-time-stamp service to compute document hashes for subsequent
	 * archive-time-stamps.
	 * 
	 * @return a sequence of SHAXXXDigestAlgorithmIdentifier values
	 * @see AlgorithmIdentifier
	 */
	public AlgorithmIdentifier[] getDigestAlgorithms() {
		// Child 1 must be a sequence holder, or the cast throws.
		ASN1SequenceHolder sequenceHolder = (ASN1SequenceHolder) getValueHolder()
				.getChild(1);
		AlgorithmIdentifier[] ids = new AlgorithmIdentifier[sequenceHolder
				.size()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = AlgorithmIdentifier.FACTORY.create(sequenceHolder
					.getChild(i));
		}
		return ids;
	}

	/**
	 * A sequence of information relating to the encryption of data objects
	 * included in each archive time-stamp. This can be used to exclude the data
	 * objects from each ArchiveTimeStamp hash value computation (to support
	 * deletable data objects within a chain).
	 * 
	 * @return a EncryptionInfo value from context specific field [1]
	 * @see EncryptionInfo
	 */
	public EncryptionInfo getEncryptionInfo() {
		// Same start index and implicit mode as cryptoInfos, with tag [1].
		ASN1ValueHolder holder = getValueHolder()
				.getNextTaggedGetChild(2, 1, false);
		return EncryptionInfo.FACTORY.create(holder);
	}

	/**
	 * Returns the version of the format.
	 * 
	 * @return the version value
	 */
	public int getVersion() {
		// Version is child 0; intValue drops the high bits of oversized integers.
		return getValueHolder().getChild(0).toDERInteger().getValue().intValue();
	}

}
