/*
 * Collects object identifier strings, most of them built by appending arcs to bsi_de, so ROLE_AT
 * becomes 0.4.0.127.0.7.3.1.2.2. CommonTools.resolveOid scans these public fields by reflection,
 * so a field's name is what a dump prints for a matching OID.
 */
package de.obvara.tr3110.common;

public class CommonOid {

	final public static String bsi_de = "0.4.0.127.0.7";

	final public static String CI = bsi_de + ".2.2.6";

	final public static String eIDSecurity = bsi_de + ".2.2.7";

	final public static String PT = bsi_de + ".2.2.8";

	final public static String SecurityObject = bsi_de + ".3.2.1";

	final public static String standardizedDomainParameters = bsi_de + ".1.2";

	final public static String dhpublicnumber = "1.2.840.10046.2.1";

	final public static String ecPublicKey = "1.2.840.10045.2.1";

	/**
	 * the eID-role
	 */
	final public static String roles = bsi_de + ".3.1.2";

	final public static String ROLE_IS = roles + ".1"; // Inspection System

	final public static String ROLE_AT = roles + ".2"; // Authentication Terminal

	final public static String ROLE_ST = roles + ".3"; // Signature Terminal

	private CommonOid() {
	}

}
