/*
 * Base for CMS attribute collections held in an ASN1SetHolder. The factory decides from the shape
 * of the input whether to wrap it in a set holder before the generic creation.
 */
package de.obvara.asn1.cms;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1SetHolder;
import de.obvara.asn1.model.ASN1Tools;
import de.obvara.asn1.model.ASN1ValueHolder;
import de.obvara.asn1.x509.attr.Attributes;
import de.obvara.tools.reflect.ObjectCreationException;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;

abstract public class CMSAttributes extends Attributes {

	abstract static public class Factory<T extends CMSAttributes> extends
			ASN1Based.Factory<T> {
		@Override
		protected T basicCreate(ASN1Encodable object)
				throws ObjectCreationException {
			// A non-empty sequence whose first element is not itself a sequence is wrapped in an
			// ASN1SetHolder. A sequence of sequences, an empty sequence or any non-sequence passes
			// through unchanged.
			ASN1Primitive p = object.toASN1Primitive();
			if (ASN1Tools.isASN1Sequence(p)) {
				ASN1Sequence seq = (ASN1Sequence) p;
				if (seq.size() > 0) {
					if (!ASN1Tools.isASN1Sequence(seq.getObjectAt(0))) {
						// wrap into an ASN1SetHolder
						return super.basicCreate(ASN1SetHolder
								.with(object));
					}
				}
			}
			return super.basicCreate(object);
		}

		@Override
		protected ASN1ValueHolder basicCreateValueHolder() {
			// New instances start with an ASN1SetHolder, the same holder type that basicCreate
			// wraps input in.
			return new ASN1SetHolder();
		}
	}

	public CMSAttributes() {
		super();
	}
}
