/*
 * Reads and writes one extension entry stored by position: child 0 is the identifier, held as an
 * object identifier, and child 1 is the value, held as an octet string.
 */
package de.obvara.asn1.policy;

import de.obvara.asn1.model.ASN1Based;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.DEROctetString;

public class SignPolExtn extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<SignPolExtn> {
	}

	public final static Factory FACTORY = new Factory();

	public ASN1OctetString asn1GetExtnValue() {
		return getValueHolder().getChild(1).toDEROctetString();
	}

	public String getExtnID() {
		return getValueHolder().getChild(0).toDERObjectIdentifier().getId();
	}

	public byte[] getExtnValue() {
		return asn1GetExtnValue().getOctets();
	}

	public void setExtnID(String id) {
		// The setters replace children by index, so both positions must keep this order for the
		// getters to decode them.
		getValueHolder().setChild(0, new ASN1ObjectIdentifier(id));
	}

	public void setExtnValue(byte[] value) {
		getValueHolder().setChild(1, new DEROctetString(value));
	}
}
