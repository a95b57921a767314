/*
 * Reads and writes a commitment type indication held as a sequence. Child 0 carries the commitment
 * type OID, exposed as a dotted string, and child 1 is an optional nested sequence of qualifiers.
 * Qualifiers are rebuilt into CommitmentTypeQualifier objects on each read, and the nested
 * sequence is created the first time one is added.
 */
package de.obvara.asn1.cms.attr;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1SequenceHolder;
import de.obvara.asn1.model.ASN1ValueHolder;

import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

/**
 * 
 * CommitmentTypeIndication ::= SEQUENCE {
 * 
 * commitmentTypeId CommitmentTypeIdentifier,
 * 
 * commitmentTypeQualifier SEQUENCE SIZE (1..MAX) OF CommitmentTypeQualifier
 * 
 * OPTIONAL }
 */
public class CommitmentTypeIndication extends ASN1Based {
	static public class Factory
			extends
				ASN1Based.Factory<CommitmentTypeIndication> {
	}

	public final static Factory FACTORY = new Factory();


	public String getCommitmentTypeId() {
		return getValueHolder().getChild(0).toDERObjectIdentifier().getId();
	}

	public void setCommitmentTypeId(String id) {
		getValueHolder().setChild(0, new ASN1ObjectIdentifier(id));
	}


	public CommitmentTypeQualifier[] getCommitmentTypeQualifiers() {
		// Fewer than two children means there is no qualifier sequence, and the method returns
		// null rather than an empty array.
		if (size() < 2) {
			return null;
		}
		List<CommitmentTypeQualifier> qualifiers = new ArrayList<CommitmentTypeQualifier>();
		ASN1ValueHolder asn1Values = getValueHolder().getChild(1);
		for (int i = 0; i < asn1Values.size(); i++) {
			CommitmentTypeQualifier qualifier = CommitmentTypeQualifier.FACTORY
					.create(asn1Values.getChild(i));
			qualifiers.add(qualifier);
		}
		return qualifiers
				.toArray(new CommitmentTypeQualifier[qualifiers.size()]);
	}

	public void addCommitmentTypeQualifier(CommitmentTypeQualifier qualifier) {
		ASN1ValueHolder asn1Values = null;
		// The new sequence is placed at index 1, so the commitment type id is expected at index 0
		// first.
		if (size() < 2) {
			asn1Values = new ASN1SequenceHolder();
			getValueHolder().setChild(1, asn1Values);
		} else {
			asn1Values = getValueHolder().getChild(1);
		}
		asn1Values.addChild(qualifier);
	}

}
