package de.obvara.asn1.cms;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ScalarHolder;
import de.obvara.asn1.model.ASN1ValueHolder;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

/**
 * The contentType of a cms object.
 * 
 * <p>
 * POINTOUT The type of this structure is implemented as a scalar object
 * identifier.
 * </p>
 * 
 */
public class ContentType extends ASN1Based {
	/**
	 * ContentType is held as a scalar object identifier, not as a sequence.
	 */
	static public class Factory extends ASN1Based.Factory<ContentType> {
		@Override
		protected ASN1ValueHolder basicCreateValueHolder() {
			return new ASN1ScalarHolder();
		}
	}

	static public final Factory FACTORY = new Factory();

	public ContentType copy() throws IOException {
		return FACTORY.create(basicCopy());
	}

	public boolean equalsId(ASN1ObjectIdentifier oid) {
		// Compares the whole primitive, so the holder must contain exactly the object identifier.
		return toASN1Primitive().equals(oid);
	}

	public String getIdentifier() {
		return getValueHolder().toDERObjectIdentifier().getId();
	}

	public void setIdentifier(String value) {
		// The string must be a valid dotted identifier or the ASN1ObjectIdentifier constructor
		// throws.
		getValueHolder().setValue(new ASN1ObjectIdentifier(value));
	}
}
