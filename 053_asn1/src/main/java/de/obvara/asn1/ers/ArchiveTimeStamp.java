package de.obvara.asn1.ers;

import de.obvara.asn1.cms.CMS;
import de.obvara.asn1.common.AlgorithmIdentifier;
import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1SequenceHolder;
import de.obvara.asn1.model.ASN1ValueHolder;
import de.obvara.asn1.x509.attr.Attributes;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

/**
 * Implementation for the 'ArchiveTimeStamp' element of an evidence record as
 * defined in RFC 4998. An Evidence Record is a list of two or several
 * ArchiveTimeStamp sequences containing initially one element per sequence and
 * growing through time. The difference between an EvidenceRecord and an LtANS
 * is the field cryptoInfos. See EvidenceRecord.getCryptoInfos.
 * 
 * <pre>
 * 
 * ArchiveTimeStamp ::= SEQUENCE {
 *  digestAlgorithm [0] DigestAlgorithmIdentifier OPTIONAL,
 *  attributes      [1] Attributes OPTIONAL,
 *  reducedHashtree [2] SEQUENCE OF PartialHashtree OPTIONAL,
 *  timeStamp           ContentInfo 
 * }
 * 
 * </pre>
 * 
 */
public class ArchiveTimeStamp extends ASN1Based {

	/**
	 * Shared factory; create(null) returns null, so an absent time stamp yields null rather than
	 * an instance.
	 */
	public static final ArchiveTimeStamp.Factory FACTORY = new ArchiveTimeStamp.Factory();

	/**
	 * Factory for creating ASN1Based instances of type ArchiveTimeStamp.
	 * 
	 */
	static public class Factory extends ASN1Based.Factory<ArchiveTimeStamp> {
		//
	}

	/**
	 * The tagging mode used to read the tagged fields. For further information
	 * look at the documentation of method testTaggingModeExplicit().
	 */
	private boolean taggingModeExplicit = false;

	public ArchiveTimeStamp() {
	}

	/**
	 * will return the attributes from tag [1] if available.
	 * 
	 * @return the attributes from tag [1] if available; otherwise null
	 */
	public Attributes getAttributes() {
		// Index 0 counts tagged fields from the first one, so this finds tag [1] whether or not
		// [0] is present.
		ASN1ValueHolder holder = getNextTaggedGetChild(0, 1);
		return Attributes.FACTORY.create(holder);
	}

	/**
	 * Returns an optional digest identifier used to compute the digest value
	 * included in the first (or only) TimeStampToken.
	 * <p>
	 * If the digestAlgorithm structure is present, it SHALL be used as the
	 * DigestAlgorithmIdentifier for subsequent hash operations within the
	 * chain.
	 * <p>
	 * If the digestAlgorithm structure is absent, then the
	 * DigestAlgorithmIdentifier in the first or only TimeStampToken SignerInfo
	 * contained in the value of the timeStamp component SHALL be used as the
	 * DigestAlgorithmIdentifier for subsequent hash operations within the
	 * chain.
	 * 
	 * @return the AlgorithmIdentifier from tag [0] if available; otherwise null
	 */
	public AlgorithmIdentifier getDigestAlgorithm() {
		ASN1ValueHolder holder = getNextTaggedGetChild(0, 0);
		return AlgorithmIdentifier.FACTORY.create(holder);
	}

	/**
	 * Returns the child of a tagged field, read in the tagging mode detected
	 * for this ArchiveTimeStamp.
	 * 
	 * @param index
	 *            the index of the "tagged" field to return
	 * @param tag
	 *            the tag value of the "tagged" field to return
	 * @return a valueHolder for the primitive with a given tag; otherwise null
	 */
	protected ASN1ValueHolder getNextTaggedGetChild(int index, int tag) {
		// Every tagged field is read with the mode chosen once in initializeAfterCreate, so all
		// three stay consistent.
		return getValueHolder().getNextTaggedGetChild(index, tag,
				taggingModeExplicit);
	}

	/**
	 * will return all partial hashtrees from optional field [2] if available;
	 * otherwise null.
	 * 
	 * @return the partial hash trees from tag [2] if available; otherwise null
	 */
	public PartialHashtree[] getReducedHashtree() {
		// The cast requires tag [2] to decode as a sequence; any other holder type throws
		// ClassCastException.
		ASN1SequenceHolder holder = (ASN1SequenceHolder) getNextTaggedGetChild(
				0, 2);
		if (holder == null) {
			return null;
		}
		// An empty [2] sequence gives an empty array, which differs from null for an absent field.
		PartialHashtree[] trees = new PartialHashtree[holder.size()];
		for (int i = 0; i < trees.length; i++) {
			trees[i] = PartialHashtree.FACTORY.create(holder.getChild(i));
		}
		return trees;
	}

	/**
	 * returns a content info which was parsed as a CMS object.
	 * 
	 * @return a parsed content info as a CMS object
	 */
	public CMS getTimeStamp() {
		// Finds the first untagged element, skipping the optional tagged fields [0] to [2].
		ASN1ValueHolder holder = getValueHolder().getNextNotTagged(0);
		return CMS.FACTORY.create(holder);
	}

	@Override
	protected void initializeAfterCreate() {
		super.initializeAfterCreate();
		// Must run after the value holder is set, because detection reads field [0] from it.
		taggingModeExplicit = testTaggingModeExplicit();
	}

	/**
	 * Checks if the value holder is a sequence starting with an object
	 * identifier.
	 * 
	 * @return true, if successful
	 */
	protected boolean isDigestAlgorithm(ASN1ValueHolder valueHolder) {
		// Only the first child is checked, so any sequence starting with an OID counts as an
		// AlgorithmIdentifier.
		if (valueHolder.isSequence()) {
			// An empty sequence makes getChild(0) return null, and the next line then throws
			// NullPointerException.
			ASN1ValueHolder id0 = valueHolder.getChild(0);
			if (id0.isScalar() && id0.getValue() instanceof ASN1ObjectIdentifier) {
				return true;
			}
		}
		return false;
	}

	/**
	 * As there exist two different tagging modes for the ArchiveTimeStamp
	 * entry, see RFC 4998 3.2. and 5.2, this method is used to find out which
	 * mode was used. The following implementation reads the value in tag [0]
	 * implicitly and checks whether it is an AlgorithmIdentifier. If so, the
	 * implicit mode was used. Otherwise the explicit mode is assumed. The value
	 * [2] is not considerable at this point though.
	 * 
	 * @return taggingModeExplicit
	 */
	protected boolean testTaggingModeExplicit() {
		// Without field [0] there is nothing to tell the modes apart, so implicit is the default.
		ASN1ValueHolder holder = getValueHolder().getNextTagged(0, 0);
		if (holder == null) { // not set
			return false;
		}
		// Forces an implicit reading of [0] so its content can be tested as an
		// AlgorithmIdentifier.
		holder.setExplicit(false);
		if (isDigestAlgorithm(holder.getChild())) {
			return false;
		}
		// Clears the child decoded implicitly so later access does not reuse a child read in the
		// wrong mode.
		holder.setChild(null); // discard the implicitly decoded child
		return true;
	}

}
