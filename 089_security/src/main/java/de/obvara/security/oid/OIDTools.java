package de.obvara.security.oid;

import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;

/**
 * Lookups between algorithm names and their object identifiers.
 */
public class OIDTools {

	/**
	 * @return The OID of the mask generation function <code>mgfName</code> (as named in a
	 *         {@link java.security.spec.PSSParameterSpec}, such as "MGF1"), null if unknown.
	 */
	public static String getMaskGenerationAlgorithmOID(String mgfName) {
		if (mgfName == null) {
			return null;
		}
		// Only MGF1 is known, matched ignoring case; any other name gives null.
		if ("MGF1".equalsIgnoreCase(mgfName)) { //$NON-NLS-1$
			return PKCSObjectIdentifiers.id_mgf1.getId();
		}
		return null;
	}

	private OIDTools() {
		super();
	}

}
