/*
 * Stores a digest value as a single OCTET STRING in a scalar holder. The create method builds a
 * new instance and sets its bytes, and getBytes reads the octets back.
 */
package de.obvara.asn1.cms;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ScalarHolder;
import de.obvara.asn1.model.ASN1ValueHolder;

import java.io.IOException;

import org.bouncycastle.asn1.DEROctetString;

/**
 * A digest value.
 * 
 * <p>
 * POINTOUT The type of this structure is implemented as a scalar.
 * </p>
 * 
 */
public class Digest extends ASN1Based {
	static public class Factory extends ASN1Based.Factory<Digest> {
		@Override
		protected ASN1ValueHolder basicCreateValueHolder() {
			return new ASN1ScalarHolder();
		}
	}

	static public final Factory FACTORY = new Factory();

	public Digest() {
		super();
	}

	public static Digest create(byte[] digest) {
		Digest result = FACTORY.createNew();
		result.setBytes(digest);
		return result;
	}

	public Digest copy() throws IOException {
		return FACTORY.create(basicCopy());
	}

	public byte[] getBytes() {
		// The stored value is read as an OCTET STRING, the form in which setBytes stores it.
		return getValueHolder().toDEROctetString().getOctets();
	}

	public void setBytes(byte[] newBytes) {
		getValueHolder().setValue(new DEROctetString(newBytes));
	}
}
