/*
 * Holds a signature as one OCTET STRING in a scalar holder, which the factory supplies instead of
 * the default holder. create builds an empty instance and fills it through setBytes. getBytes
 * returns the octets stored there.
 */
package de.obvara.asn1.cms;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ScalarHolder;
import de.obvara.asn1.model.ASN1ValueHolder;

import java.io.IOException;

import org.bouncycastle.asn1.DEROctetString;

/**
 * The SignatureValue
 * 
 */
public class SignatureValue extends ASN1Based {
	static public class Factory extends ASN1Based.Factory<SignatureValue> {
		@Override
		protected ASN1ValueHolder basicCreateValueHolder() {
			return new ASN1ScalarHolder();
		}
	}

	static final public Factory FACTORY = new Factory();

	public static SignatureValue create(byte[] signature) {
		SignatureValue result = FACTORY.createNew();
		result.setBytes(signature);
		return result;
	}

	public SignatureValue copy() throws IOException {
		return FACTORY.create(basicCopy());
	}

	public byte[] getBytes() {
		return getValueHolder().toDEROctetString().getOctets();
	}

	public void setBytes(byte[] signature) {
		getValueHolder().setValue(new DEROctetString(signature));
	}
}
