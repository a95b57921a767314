/*
 * Exposes the context-tagged constraint slots [0] to [4] of an AlgorithmConstraintSet, each as a
 * list of AlgAndLength; slot [5] has no getter. Every getter works the same way. It scans the
 * children from index 0 for the first tagged element with the wanted tag number. It then calls
 * setExplicit(true) on that tagged holder and takes its inner child. Finally it turns each child
 * of that value into an AlgAndLength.
 */
package de.obvara.asn1.policy;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ValueHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
AlgorithmConstraintSet ::= SEQUENCE {
signerAlgorithmConstraints [0] AlgorithmAndMinimalKeyLength OPTIONAL,
endCertAlgorithmConstraints [1] AlgorithmAndMinimalKeyLength OPTIONAL,
caCertAlgorithmConstraints [2] AlgorithmAndMinimalKeyLength OPTIONAL,
aaCertAlgorithmConstraints [3] AlgorithmAndMinimalKeyLength OPTIONAL,
tsaCertAlgorithmConstraints [4] AlgorithmAndMinimalKeyLength OPTIONAL,
other [5] SEQUENCE
   {orId ESSIdentifier,
    orValue ANY DEFINED BY other-policy-id }
          OPTIONAL }
 * </pre>
 */
public class AlgorithmConstraintSet extends ASN1Based {

	static public class Factory extends ASN1Based.Factory<AlgorithmConstraintSet> {
	}

	static public final Factory FACTORY = new Factory();

	public List<AlgAndLength> getSignerAlgorithmConstraints() {
		// Because the scan starts at 0 and matches by tag number, the optional slots are found
		// whatever their order in the encoding. A missing [0] gives null.
		final ASN1ValueHolder vh = getValueHolder().getNextTaggedGetChild(0, 0,
				true);
		return toAlgorithmConstraints(vh);
	}

	public List<AlgAndLength> getEeCertAlgorithmConstraints() {
		final ASN1ValueHolder vh = getValueHolder().getNextTaggedGetChild(0, 1,
				true);
		return toAlgorithmConstraints(vh);
	}

	public List<AlgAndLength> getCaCertAlgorithmConstraints() {
		final ASN1ValueHolder vh = getValueHolder().getNextTaggedGetChild(0, 2,
				true);
		return toAlgorithmConstraints(vh);
	}

	public List<AlgAndLength> getAaCertAlgorithmConstraints() {
		final ASN1ValueHolder vh = getValueHolder().getNextTaggedGetChild(0, 3,
				true);
		return toAlgorithmConstraints(vh);
	}

	public List<AlgAndLength> getTsaCertAlgorithmConstraints() {
		final ASN1ValueHolder vh = getValueHolder().getNextTaggedGetChild(0, 4,
				true);
		return toAlgorithmConstraints(vh);
	}

	/**
	 * Maps null to null, so callers can tell an absent slot from an empty one. Otherwise it
	 * creates one AlgAndLength per child, in encoding order. For example, an inner value with two
	 * children yields a two-element list.
	 */
	protected List<AlgAndLength> toAlgorithmConstraints(final ASN1ValueHolder vh) {
		if (vh == null) {
			return null;
		}
		final List<AlgAndLength> set = new ArrayList<>();
		for (int i = 0; i < vh.size(); i++) {
			set.add(AlgAndLength.FACTORY.create(vh.getChild(i)));
		}
		return set;
	}
}
