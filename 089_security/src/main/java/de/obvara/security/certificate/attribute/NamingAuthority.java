/*
 * Reads a naming authority sequence whose elements are optional, so each getter finds its element
 * by ASN.1 type rather than by fixed position. An object identifier is accepted only at index 0,
 * an IA5String URL within the first two children, and any other type as text within the first
 * three. Each getter returns null when its element is not found.
 */
package de.obvara.security.certificate.attribute;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1Tools;
import de.obvara.asn1.model.ASN1ValueHolder;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERIA5String;

public class NamingAuthority extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<NamingAuthority> {
	}

	public static final Factory FACTORY = new Factory();

	public String getNamingAuthorityId() {
		ASN1ValueHolder first = getValueHolder().getChild(0);
		if (ASN1Tools.isInstanceOf(first, ASN1ObjectIdentifier.class)) {
			return first.toDERObjectIdentifier().getId();
		} else {
			return null;
		}
	}

	public String getNamingAuthorityText() {
		// For children OID, IA5String, UTF8String the loop skips the first two and returns the
		// string form of the third.
		for (int i = 0; i < Math.min(3, getValueHolder().size()); i++) {
			ASN1Primitive obj = getValueHolder().getChild(i).toASN1Primitive();
			if (!(obj instanceof ASN1ObjectIdentifier)
					&& !(obj instanceof DERIA5String)) {
				return obj.toASN1Primitive().toString();
			}

		}
		return null;
	}

	public String getNamingAuthorityUrl() {
		for (int i = 0; i < Math.min(2, getValueHolder().size()); i++) {
			ASN1Primitive obj = getValueHolder().getChild(i).toASN1Primitive();
			if (obj instanceof DERIA5String) {
				DERIA5String s = (DERIA5String) obj;
				if (s != null) {
					return s.getString();
				}
			}
		}
		return null;
	}
}
