/*
 * Gives access to a qualifier sequence. Child 0 is an OID, exposed as its dotted string, and child
 * 1 is an arbitrary value returned as the raw holder. The setters write straight into those
 * positions, so the identifier belongs at 0 before the qualifier at 1.
 */
package de.obvara.asn1.cms.attr;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ValueHolder;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;

/**
 * 
 * CommitmentTypeQualifier ::= SEQUENCE
 * 
 * commitmentTypeIdentifier CommitmentTypeIdentifier
 * 
 * qualifier ANY DEFINED BY commitmentTypeIdentifier OPTIONAL }
 */
public class CommitmentTypeQualifier extends ASN1Based {
	static public class Factory
			extends
				ASN1Based.Factory<CommitmentTypeQualifier> {
	}

	public final static Factory FACTORY = new Factory();


	public String getCommitmentTypeIdentifier() {
		return getValueHolder().getChild(0).toDERObjectIdentifier().getId();
	}

	public ASN1ValueHolder getQualifier() {
		return getValueHolder().getChild(1);
	}

	public void setCommitmentTypeIdentifier(String id) {
		getValueHolder().setChild(0, new ASN1ObjectIdentifier(id));
	}

	public void setQualifier(ASN1Encodable sigQualifier) {
		getValueHolder().setChild(1, sigQualifier);
	}

}
