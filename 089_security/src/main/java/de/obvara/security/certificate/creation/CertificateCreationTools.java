/*
 * Builds an X500Principal from a map of dotted OID strings to attribute values. Attributes listed
 * in ORDERING are added first in that fixed order, the rest follow in the map's iteration order,
 * and the result is DER-encoded.
 */
package de.obvara.security.certificate.creation;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;

public class CertificateCreationTools {

	/**
	 * Fixed RDN order for known attributes: email, common name, locality, state, organization,
	 * unit, then country.
	 */
	private final static ASN1ObjectIdentifier[] ORDERING = { BCStyle.EmailAddress, BCStyle.CN, BCStyle.L, BCStyle.ST,
			BCStyle.O, BCStyle.OU, BCStyle.C, };

	public static X500Principal createX500Principal(Map<String, String> nameAttributes) throws IOException {
		// This is a copy in the map's iteration order, so removals below leave the caller's map untouched.
		Set<String> remainingKeys = new LinkedHashSet<String>(nameAttributes.keySet());
		X500NameBuilder builder = new X500NameBuilder();

		for (ASN1ObjectIdentifier identifier : ORDERING) {
			String key = identifier.getId();
			if (nameAttributes.containsKey(key)) {
				builder.addRDN(identifier, nameAttributes.get(key));
				remainingKeys.remove(key);
			}
		}

		for (String key : remainingKeys) {
			builder.addRDN(new ASN1ObjectIdentifier(key), nameAttributes.get(key));
		}

		// DER encoding can throw IOException, which is why the method declares it.
		return new X500Principal(builder.build().getEncoded("DER"));
	}

}
