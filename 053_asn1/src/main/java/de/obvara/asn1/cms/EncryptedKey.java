/*
 * Wraps an OCTET STRING that holds an encrypted key, stored in a scalar holder. create makes a new
 * instance and stores the bytes through setBytes, which wraps them in a DER octet string. getBytes
 * reads the octets back out of the holder, and copy rebuilds the object through the same factory.
 */
package de.obvara.asn1.cms;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ScalarHolder;
import de.obvara.asn1.model.ASN1ValueHolder;

import java.io.IOException;

import org.bouncycastle.asn1.DEROctetString;

/**
 * <code>EncryptedKey ::= OCTET STRING</code>
 * 
 */
public class EncryptedKey extends ASN1Based {

	static public class Factory extends ASN1Based.Factory<EncryptedKey> {

		@Override
		protected ASN1ValueHolder basicCreateValueHolder() {
			return new ASN1ScalarHolder();
		}

	}

	public static final EncryptedKey.Factory FACTORY = new Factory();

	public static EncryptedKey create(byte[] key) {
		final EncryptedKey result = FACTORY.createNew();
		result.setBytes(key);
		return result;
	}

	/**
	 * @return A deep copy of the receiver
	 */
	public EncryptedKey copy() throws IOException {
		return FACTORY.create(basicCopy());
	}

	public byte[] getBytes() {
		// The holder's value is read as a DER octet string, and its contents are returned without
		// the tag or length.
		return getValueHolder().toDEROctetString().getOctets();
	}

	public void setBytes(byte[] key) {
		getValueHolder().setValue(new DEROctetString(key));
	}

}
