/*
 * ASN.1 wrapper for one admissions entry: two optional tagged fields and an untagged list of
 * profession infos, each exposed through the matching factory.
 */
package de.obvara.security.certificate.attribute;

import de.obvara.asn1.common.GeneralName;
import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1BasedTools;
import de.obvara.asn1.model.ASN1ValueHolder;

public class Admissions extends ASN1Based {

	static public class Factory extends ASN1Based.Factory<Admissions> {
	}

	static public final Factory FACTORY = new Factory();

	public GeneralName getAdmissionAuthority() {
		// Tag 0 holds the admission authority and tag 1 the naming authority; the untagged element
		// is the profession list.
		ASN1ValueHolder object = getValueHolder()
				.getNextTaggedGetChild(0, 0, true);
		return GeneralName.FACTORY.create(object);
	}

	public NamingAuthority getNamingAuthority() {
		ASN1ValueHolder object = getValueHolder()
				.getNextTaggedGetChild(0, 1, true);
		return NamingAuthority.FACTORY.create(object);
	}

	public ProfessionInfo[] getProfessionInfos() {
		ASN1ValueHolder object = getValueHolder().getNextNotTagged(0);
		return ASN1BasedTools.createAll(ProfessionInfo.FACTORY, object.iterator());
	}
}
