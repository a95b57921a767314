package de.obvara.security.smartcard.pkcs15;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ValueHolder;
import de.obvara.tools.string.PrettyPrinter;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;

/**
 * A class that provides access the description of a hardware security
 * environment.
 * 
 * <code><pre>
 * SecurityEnvironmentInfo ::= 
 *  SEQUENCE {
 * se INTEGER
 * owner OBJECT IDENTIFIER, OPTIONAL
 * aid OCTET STRING OPTIONAL
 * }
 * </pre></code>
 * 
 */
public class SecurityEnvironmentInfo extends ASN1Based {

	static class Factory extends ASN1Based.Factory<SecurityEnvironmentInfo> {
		//
	}

	public static final Factory FACTORY = new Factory();

	/**
	 * Get the Application Identifier for the application that controls the
	 * security environment.
	 * 
	 * @return a byte array containing the Application Identifier or null
	 */
	public byte[] getAid() {
		// Both lookups search from child 1 onward by type, because owner is optional and the aid
		// may sit at child 1 or child 2.
		ASN1ValueHolder vh = getValueHolder().getNextTyped(1, ASN1OctetString.class);
		if (vh != null) {
			return vh.toDEROctetString().getOctets();
		}
		return null;
	}

	/**
	 * Get the object identifier for the application that controls the security
	 * environment.
	 * 
	 * @return a string containing the objects oid or null
	 */
	public String getOwner() {
		ASN1ValueHolder vh = getValueHolder().getNextTyped(1, ASN1ObjectIdentifier.class);
		if (vh != null) {
			return vh.toDERObjectIdentifier().getId();
		}
		return null;
	}

	/**
	 * Get the security environment identifier.
	 * 
	 * @return The security environment identifier
	 */
	public int getSecurityEnvironment() {
		// The identifier is truncated to an int. Values above Integer.MAX_VALUE wrap around.
		return getValueHolder().getChild(0).toDERInteger().getPositiveValue().intValue();
	}

	public void toString(PrettyPrinter printer) {
		printer.appendMember("se", getSecurityEnvironment(), null);
		printer.appendMember("owner", getOwner(), null);
		printer.appendMember("aid", getAid(), null);
	}

}
