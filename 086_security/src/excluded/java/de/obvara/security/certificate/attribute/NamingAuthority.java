/*
 * Reads the fields of a naming authority by position and type from the children of its ASN.1 value
 * holder. Each getter returns null when its field is not found.
 */
package de.obvara.security.certificate.attribute;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1Tools;
import de.obvara.asn1.model.ASN1ValueHolder;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERIA5String;

public class NamingAuthority extends ASN1Based {

	static public class Factory extends ASN1Based.Factory<NamingAuthority> {
	}

	public static final NamingAuthority.Factory FACTORY = new NamingAuthority.Factory();

	public NamingAuthority() {
		super();
	}

	public String getNamingAuthorityId() {
		ASN1ValueHolder value = getValueHolder().getChild(0);
		// The identifier is taken only when the first child is an object identifier.
		if (!ASN1Tools.isInstanceOf(value, ASN1ObjectIdentifier.class)) {
			return null;
		}
		return value.toDERObjectIdentifier().getId();
	}

	public String getNamingAuthorityText() {
		// Returns the first of up to three children that is neither an object identifier nor an
		// IA5String, so any identifier and URL before the text are skipped.
		for (int i = 0; i < Math.min(3, getValueHolder().size()); i++) {
			ASN1Primitive child = getValueHolder().getChild(i).toASN1Primitive();
			if (!(child instanceof ASN1ObjectIdentifier)
					&& !(child instanceof DERIA5String)) {
				return child.toASN1Primitive().toString();
			}
		}
		return null;
	}

	public String getNamingAuthorityUrl() {
		// Only the first two children are searched, so the URL may be preceded by the identifier
		// at most.
		for (int i = 0; i < Math.min(2, getValueHolder().size()); i++) {
			ASN1Primitive child = getValueHolder().getChild(i).toASN1Primitive();
			if (child instanceof DERIA5String) {
				if (child != null) {
					return ((DERIA5String) child).getString();
				}
			}
		}
		return null;
	}
}
