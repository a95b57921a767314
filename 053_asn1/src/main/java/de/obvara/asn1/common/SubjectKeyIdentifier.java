package de.obvara.asn1.common;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ScalarHolder;
import de.obvara.asn1.model.ASN1ValueHolder;

import org.bouncycastle.asn1.ASN1OctetString;

/**
 * The key identifier of a subject's public key, held as a scalar OCTET STRING.
 * 
 * <pre>
 * SubjectKeyIdentifier ::= OCTET STRING
 * </pre>
 */
public class SubjectKeyIdentifier extends ASN1Based {

	static public class Factory extends ASN1Based.Factory<SubjectKeyIdentifier> {
		@Override
		protected ASN1ValueHolder basicCreateValueHolder() {
			// A scalar holder, since the identifier is one OCTET STRING rather than a structure.
			return new ASN1ScalarHolder();
		}
	}

	public static final Factory FACTORY = new Factory();

	/**
	 * @return The octets of the key identifier.
	 */
	public byte[] getBytes() {
		// Throws if the held value is not an OCTET STRING.
		return ASN1OctetString.getInstance(getValueHolder().toASN1Primitive()).getOctets();
	}

}
