/*
 * Wraps an OCTET STRING of encrypted bytes in a scalar holder. The factory also accepts a sequence
 * of octet strings and joins their octets, in order, into one value. create makes a new instance
 * and stores the bytes through setBytes. getBytes and setBytes convert to and from a DER octet
 * string.
 */
package de.obvara.asn1.cms;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ScalarHolder;
import de.obvara.asn1.model.ASN1Tools;
import de.obvara.asn1.model.ASN1ValueHolder;
import de.obvara.tools.reflect.ObjectCreationException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DEROctetString;

/**
 * <code>EncryptedContent ::= OCTET STRING</code>
 * 
 */
public class EncryptedContent extends ASN1Based {

	static public class Factory extends ASN1Based.Factory<EncryptedContent> {
		@Override
		protected EncryptedContent basicCreate(ASN1Encodable asn1) throws ObjectCreationException {
			//
			// a sequence of OctetString(s) is concatenated into one solitary
			// EncryptedContent
			//
			if (!ASN1Tools.isASN1Sequence(asn1)) {
				// Any input that is not a sequence takes the default creation path unchanged.
				return super.basicCreate(asn1);
			}
			final ASN1Sequence asn1Sequence = (ASN1Sequence) asn1.toASN1Primitive();
			final int size = asn1Sequence.size();
			// The initial capacity is the element count, not the byte total, and the stream grows
			// as it needs to.
			ByteArrayOutputStream bos = new ByteArrayOutputStream(size);
			for (int i = 0; i < size; i++) {
				// Each element is cast to an octet string, so an element of any other type makes
				// the cast throw a ClassCastException.
				final ASN1OctetString octetString = (ASN1OctetString) asn1Sequence.getObjectAt(i);
				final byte[] octetBytes = octetString.getOctets();
				// Octets are appended in sequence order, so elements of 3 and 5 bytes give one
				// 8-byte value, and an empty sequence gives zero-length content.
				bos.write(octetBytes, 0, octetBytes.length);
			}
			// The result is a new instance built through create, not a wrapper over the input.
			return EncryptedContent.create(bos.toByteArray());
		}

		@Override
		protected ASN1ValueHolder basicCreateValueHolder() {
			return new ASN1ScalarHolder();
		}

	}

	public static final EncryptedContent.Factory FACTORY = new Factory();

	public static EncryptedContent create(byte[] content) {
		final EncryptedContent result = FACTORY.createNew();
		result.setBytes(content);
		return result;
	}

	/**
	 * @return A deep copy of the receiver
	 */
	public EncryptedContent copy() throws IOException {
		return FACTORY.create(basicCopy());
	}

	public byte[] getBytes() {
		// Reads the holder's value as a DER octet string and returns its raw octets.
		return getValueHolder().toDEROctetString().getOctets();
	}

	public void setBytes(byte[] content) {
		getValueHolder().setValue(new DEROctetString(content));
	}

}
