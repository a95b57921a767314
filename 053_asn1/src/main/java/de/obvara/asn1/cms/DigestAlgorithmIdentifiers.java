/*
 * Wraps a SET OF AlgorithmIdentifier as a small list. The factory backs each new instance with a
 * set holder, add appends identifiers as children, and get and size read them back by position.
 * get builds a new typed AlgorithmIdentifier view over the stored child on every call.
 */
package de.obvara.asn1.cms;

import de.obvara.asn1.common.AlgorithmIdentifier;
import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1SetHolder;
import de.obvara.asn1.model.ASN1ValueHolder;

import java.io.IOException;

/**
 * DigestAlgorithmIdentifiers ::= SET OF AlgorithmIdentifier
 * 
 */
public class DigestAlgorithmIdentifiers extends ASN1Based {

	static public class Factory extends ASN1Based.Factory<DigestAlgorithmIdentifiers> {

		@Override
		protected ASN1ValueHolder basicCreateValueHolder() {
			// New instances get a set holder, which matches the SET OF type.
			return new ASN1SetHolder();
		}

	}

	public static final DigestAlgorithmIdentifiers.Factory FACTORY = new Factory();

	public void add(AlgorithmIdentifier digestAlgoId) {
		getValueHolder().addChild(digestAlgoId);
	}

	/**
	 * @return A deep copy of the receiver
	 */
	public DigestAlgorithmIdentifiers copy() throws IOException {
		return FACTORY.create(basicCopy());
	}

	/**
	 * @param index
	 * @return A {@link AlgorithmIdentifier} at a given position
	 */
	public AlgorithmIdentifier get(int index) {
		// A new wrapper is built on every call, and the index goes straight to getChild without
		// any range check here.
		return AlgorithmIdentifier.FACTORY.create(getValueHolder().getChild(index));
	}

	@Override
	public int size() {
		return getValueHolder().size();
	}

}
