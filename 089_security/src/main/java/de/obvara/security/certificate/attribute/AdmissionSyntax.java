/*
 * ASN.1 wrapper for an admission syntax: an optional leading admission authority, then a sequence
 * of Admissions entries.
 */
package de.obvara.security.certificate.attribute;

import de.obvara.asn1.common.GeneralName;
import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1BasedTools;
import de.obvara.asn1.model.ASN1ValueHolder;

import org.bouncycastle.asn1.ASN1Sequence;

public class AdmissionSyntax extends ASN1Based {

	static public class Factory extends ASN1Based.Factory<AdmissionSyntax> {
	}

	static public final Factory FACTORY = new Factory();

	public GeneralName getAdmissionAuthority() {
		ASN1ValueHolder o = getValueHolder().getChild(0);
		// A sequence as first child means no authority, so null is returned.
		if (o != null && !o.isSequence()) {
			return GeneralName.FACTORY.create(o);
		}
		return null;
	}

	public Admissions[] getContentsOfAdmissions() {
		// Searches for the sequence from position 0, so it is found with or without a leading
		// authority.
		ASN1ValueHolder seq = getValueHolder().getNextTyped(0, ASN1Sequence.class);
		return ASN1BasedTools.createAll(Admissions.FACTORY, seq.iterator());
	}

}
