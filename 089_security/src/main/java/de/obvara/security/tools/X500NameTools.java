package de.obvara.security.tools;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.AttributeTypeAndValue;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;

/**
 * Support functions for {@link X500Principal}s, especially names.
 */
public class X500NameTools {
	/*
	 * Get the common name RDN from the principal.
	 */
	public static String getCN(X500Principal principal) {
		return getComponentString(principal, BCStyle.CN);
	}

	/*
	 * Get the RDN with the given typeIdentifier from the name and return
	 * the text value of this attribute.
	 */
	public static String getComponentString(X500Name x500Name,
			ASN1ObjectIdentifier objectIdentifier) {
		// getRDNs with a type returns every RDN that contains that type, including multi-valued
		// ones, so the loop below picks the matching attribute from inside it.
		RDN[] rdns = x500Name
				.getRDNs(objectIdentifier);
		if (rdns.length == 0) {
			return null;
		} else {
			// there may be more than 1 matching RDN, use the last one
			RDN rdn = rdns[rdns.length - 1];
			for (AttributeTypeAndValue typeAndValue : rdn.getTypesAndValues()) {
				if (objectIdentifier.equals(typeAndValue.getType())) {
					return typeAndValue.getValue().toString();
				}
			}
		}
		return null;
	}

	/*
	 * Get the RDN with the given typeIdentifier from the principal and return
	 * the text value of this attribute.
	 */
	public static String getComponentString(X500Principal principal,
			ASN1ObjectIdentifier objectIdentifier) {
		// The principal is re-parsed from its DER encoding so BouncyCastle's RDN model can be
		// used.
		return getComponentString(X500Name.getInstance(principal.getEncoded()), objectIdentifier);
	}

}
