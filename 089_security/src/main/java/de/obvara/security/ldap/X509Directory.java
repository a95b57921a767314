/*
 * Collects LDAP object class and attribute names for directory entries that hold X.509 data. For
 * the certificate, cross-certificate-pair and revocation list attributes, it also declares
 * alternative spellings and gathers each group into an _ALL array. In every group each spelling
 * appears twice, bare and with the ";binary" suffix added by getBinary.
 */
package de.obvara.security.ldap;

public class X509Directory {

// object classes
	public static final String CLASS_TOP = "top"; //$NON-NLS-1$
	/**
	 * Object class names, written with the capitalization a directory entry's objectClass values
	 * use.
	 */
	public static final String CLASS_COUNTRY = "country"; //$NON-NLS-1$
	public static final String CLASS_ORGANIZATION = "organization"; //$NON-NLS-1$
	public static final String CLASS_ORGANIZATIONAL_UNIT = "organizationalUnit"; //$NON-NLS-1$
	public static final String CLASS_PERSON = "person"; //$NON-NLS-1$
	public static final String CLASS_STRONG_AUTHENTICATION_USER = "strongAuthenticationUser"; //$NON-NLS-1$
	public static final String CLASS_PKI_USER = "pkiUser"; //$NON-NLS-1$
	public static final String CLASS_CERTIFICATION_AUTHORITY = "certificationAuthority"; //$NON-NLS-1$
	public static final String CLASS_PKI_CA = "pkiCA"; //$NON-NLS-1$
	public static final String CLASS_DC_OBJECT = "dcObject"; //$NON-NLS-1$
	public static final String CLASS_PKI_USER_DATA = "pkiUserData"; //$NON-NLS-1$
	public static final String CLASS_PKI_CA_DATA = "pkiCaData"; //$NON-NLS-1$
// attribute names
	public static final String ATTR_NAME = "name"; //$NON-NLS-1$
	/**
	 * The attribute names here are the long forms, such as commonName and countryName, not
	 * abbreviations.
	 */
	public static final String ATTR_COMON_NAME = "commonName"; //$NON-NLS-1$
	public static final String ATTR_SURNAME = "surname"; //$NON-NLS-1$
	public static final String ATTR_GIVEN_NAME = "givenName"; //$NON-NLS-1$
	public static final String ATTR_SERIAL_NUMBER = "serialNumber"; //$NON-NLS-1$
	public static final String ATTR_COUNTRY_NAME = "countryName"; //$NON-NLS-1$
	public static final String ATTR_LOCALITY_NAME = "localityName"; //$NON-NLS-1$
	public static final String ATTR_STATE_OR_PROVINCE_NAME = "stateOrProvinceName"; //$NON-NLS-1$
	public static final String ATTR_STREET_ADDRESS = "streetAddress"; //$NON-NLS-1$
	public static final String ATTR_ORGANIZATION_NAME = "organizationName"; //$NON-NLS-1$
	public static final String ATTR_ORGANIZATIONAL_UNIT_NAME = "organizationalUnitName"; //$NON-NLS-1$
	public static final String ATTR_TITLE = "title"; //$NON-NLS-1$
	public static final String ATTR_BUSINESS_CATEGORY = "businessCategory"; //$NON-NLS-1$
	public static final String ATTR_POSTAL_ADDRESS = "postalAddress"; //$NON-NLS-1$
	public static final String ATTR_POSTAL_CODE = "postalCode"; //$NON-NLS-1$
	public static final String ATTR_INITIALS = "initials"; //$NON-NLS-1$
	public static final String ATTR_GENERATION_QUALIFIER = "generationQualifier"; //$NON-NLS-1$
	public static final String ATTR_DN_QUALIFIER = "dnQualifier"; //$NON-NLS-1$
	/**
	 * These six are the base names whose spelling variants are declared further down, each group
	 * with its own _ALL array.
	 */
	public static final String ATTR_USER_CERTIFICATE = "userCertificate"; //$NON-NLS-1$
	public static final String ATTR_CA_CERTIFICATE = "cACertificate"; //$NON-NLS-1$
	public static final String ATTR_CROSS_CERTIFICATE_PAIR = "crossCertificatePair"; //$NON-NLS-1$
	public static final String ATTR_AUTHORITY_REVOCATION_LIST = "authorityRevocationList"; //$NON-NLS-1$
	public static final String ATTR_CERTIFICATE_REVOCATION_LIST = "certificateRevocationList"; //$NON-NLS-1$
	public static final String ATTR_DELTA_REVOCATION_LIST = "deltaRevocationList"; //$NON-NLS-1$
	public static final String ATTR_DOMAIN_COMPONENT = "domainComponent"; //$NON-NLS-1$
	/**
	 * Unlike the other constants, these three name sets of attributes, not single attributes, and
	 * start with a capital letter.
	 */
	public static final String ATTRSET_POSTAL_ATTRIBUTE_SET = "PostalAttributeSet"; //$NON-NLS-1$
	public static final String ATTRSET_LOCALE_ATTRIBUTE_SET = "LocaleAttributeSet"; //$NON-NLS-1$
	public static final String ATTRSET_ORGANIZATIONAL_ATTRIBUTE_SET = "OrganizationalAttributeSet"; //$NON-NLS-1$

	/**
	 * Appends the LDAP ";binary" option to a name; for example getBinary("userCert") gives
	 * "userCert;binary". The input is not checked, so null yields "null;binary" and an already
	 * suffixed name gets a second suffix.
	 */
	public static String getBinary(String name) {
		return name + ";binary"; //$NON-NLS-1$
	}

// additional names
	public static final String ATTR_USER_CERTIFICATE_1 = getBinary(ATTR_USER_CERTIFICATE);
	/**
	 * Variants follow the pattern bare spelling, then its getBinary form, numbered in that order.
	 * Constants built by getBinary are not compile-time constants, so they are set at class
	 * initialization and cannot serve as switch case labels the way the plain literals can.
	 */
	public static final String ATTR_USER_CERTIFICATE_2 = "userCert"; //$NON-NLS-1$
	public static final String ATTR_USER_CERTIFICATE_3 = getBinary("userCert"); //$NON-NLS-1$
	public static final String ATTR_USER_CERTIFICATE_4 = "x509userCert"; //$NON-NLS-1$
	public static final String ATTR_USER_CERTIFICATE_5 = getBinary("x509userCert"); //$NON-NLS-1$
	public static final String ATTR_USER_CERTIFICATE_6 = "x509userCertificate"; //$NON-NLS-1$
	public static final String ATTR_USER_CERTIFICATE_7 = getBinary("x509userCertificate"); //$NON-NLS-1$
	/**
	 * Differs from ATTR_USER_CERTIFICATE only in case; as Java strings the two are unequal, so
	 * both are listed.
	 */
	public static final String ATTR_USER_CERTIFICATE_8 = "usercertificate"; //$NON-NLS-1$
	public static final String ATTR_USER_CERTIFICATE_9 = getBinary("usercertificate"); //$NON-NLS-1$
	/**
	 * Holds 10 strings: the base name followed by variants 1 to 9, five spellings each with and
	 * without ";binary".
	 */
	public static final String[] ATTR_USER_CERTIFICATE_ALL = {
			ATTR_USER_CERTIFICATE,
			ATTR_USER_CERTIFICATE_1,
			ATTR_USER_CERTIFICATE_2,
			ATTR_USER_CERTIFICATE_3,
			ATTR_USER_CERTIFICATE_4,
			ATTR_USER_CERTIFICATE_5,
			ATTR_USER_CERTIFICATE_6,
			ATTR_USER_CERTIFICATE_7,
			ATTR_USER_CERTIFICATE_8,
			ATTR_USER_CERTIFICATE_9
	};
	/**
	 * The CA certificate group has the most variants, 15 besides the base name, covering cACert,
	 * x509cACert, x509cACertificate, x509caCert, caCert, caCertificate and cacertificate.
	 */
	public static final String ATTR_CA_CERTIFICATE_1 = getBinary(ATTR_CA_CERTIFICATE);
	public static final String ATTR_CA_CERTIFICATE_2 = "cACert"; //$NON-NLS-1$
	public static final String ATTR_CA_CERTIFICATE_3 = getBinary("cACert"); //$NON-NLS-1$
	public static final String ATTR_CA_CERTIFICATE_4 = "x509cACert"; //$NON-NLS-1$
	public static final String ATTR_CA_CERTIFICATE_5 = getBinary("x509cACert"); //$NON-NLS-1$
	public static final String ATTR_CA_CERTIFICATE_6 = "x509cACertificate"; //$NON-NLS-1$
	public static final String ATTR_CA_CERTIFICATE_7 = getBinary("x509cACertificate"); //$NON-NLS-1$
	/**
	 * Differs from ATTR_CA_CERTIFICATE_4 only in the case of one letter, so it needs its own
	 * entry.
	 */
	public static final String ATTR_CA_CERTIFICATE_8 = "x509caCert"; //$NON-NLS-1$
	public static final String ATTR_CA_CERTIFICATE_9 = getBinary("x509caCert"); //$NON-NLS-1$
	public static final String ATTR_CA_CERTIFICATE_10 = "caCert"; //$NON-NLS-1$
	public static final String ATTR_CA_CERTIFICATE_11 = getBinary("caCert"); //$NON-NLS-1$
	public static final String ATTR_CA_CERTIFICATE_12 = "caCertificate"; //$NON-NLS-1$
	public static final String ATTR_CA_CERTIFICATE_13 = getBinary("caCertificate"); //$NON-NLS-1$
	/**
	 * All-lower-case form of the base name; ATTR_CA_CERTIFICATE_12 differs from it in one capital
	 * letter.
	 */
	public static final String ATTR_CA_CERTIFICATE_14 = "cacertificate"; //$NON-NLS-1$
	public static final String ATTR_CA_CERTIFICATE_15 = getBinary("cacertificate"); //$NON-NLS-1$
	/**
	 * Holds 16 strings: eight spellings, each bare and with ";binary", in the order of their
	 * numbers.
	 */
	public static final String[] ATTR_CA_CERTIFICATE_ALL = {
			ATTR_CA_CERTIFICATE,
			ATTR_CA_CERTIFICATE_1,
			ATTR_CA_CERTIFICATE_2,
			ATTR_CA_CERTIFICATE_3,
			ATTR_CA_CERTIFICATE_4,
			ATTR_CA_CERTIFICATE_5,
			ATTR_CA_CERTIFICATE_6,
			ATTR_CA_CERTIFICATE_7,
			ATTR_CA_CERTIFICATE_8,
			ATTR_CA_CERTIFICATE_9,
			ATTR_CA_CERTIFICATE_10,
			ATTR_CA_CERTIFICATE_11,
			ATTR_CA_CERTIFICATE_12,
			ATTR_CA_CERTIFICATE_13,
			ATTR_CA_CERTIFICATE_14,
			ATTR_CA_CERTIFICATE_15
	};
	/**
	 * Cross-certificate-pair variants use both the long word Certificate and the short Cert, with
	 * and without the x509 prefix.
	 */
	public static final String ATTR_CROSS_CERTIFICATE_PAIR_1 = getBinary(ATTR_CROSS_CERTIFICATE_PAIR);
	public static final String ATTR_CROSS_CERTIFICATE_PAIR_2 = "crossCertPair"; //$NON-NLS-1$
	public static final String ATTR_CROSS_CERTIFICATE_PAIR_3 = getBinary("crossCertPair"); //$NON-NLS-1$
	public static final String ATTR_CROSS_CERTIFICATE_PAIR_4 = "x509crossCertificatePair"; //$NON-NLS-1$
	public static final String ATTR_CROSS_CERTIFICATE_PAIR_5 = getBinary("x509crossCertificatePair"); //$NON-NLS-1$
	public static final String ATTR_CROSS_CERTIFICATE_PAIR_6 = "x509crossCertPair"; //$NON-NLS-1$
	public static final String ATTR_CROSS_CERTIFICATE_PAIR_7 = getBinary("x509crossCertPair"); //$NON-NLS-1$
	/**
	 * Lower-case form of the base name, listed because it differs as a string from
	 * crossCertificatePair.
	 */
	public static final String ATTR_CROSS_CERTIFICATE_PAIR_8 = "crosscertificatepair"; //$NON-NLS-1$
	public static final String ATTR_CROSS_CERTIFICATE_PAIR_9 = getBinary("crosscertificatepair"); //$NON-NLS-1$
	/**
	 * Holds 10 strings: five spellings, each bare and with ";binary".
	 */
	public static final String[] ATTR_CROSS_CERTIFICATE_PAIR_ALL = {
			ATTR_CROSS_CERTIFICATE_PAIR,
			ATTR_CROSS_CERTIFICATE_PAIR_1,
			ATTR_CROSS_CERTIFICATE_PAIR_2,
			ATTR_CROSS_CERTIFICATE_PAIR_3,
			ATTR_CROSS_CERTIFICATE_PAIR_4,
			ATTR_CROSS_CERTIFICATE_PAIR_5,
			ATTR_CROSS_CERTIFICATE_PAIR_6,
			ATTR_CROSS_CERTIFICATE_PAIR_7,
			ATTR_CROSS_CERTIFICATE_PAIR_8,
			ATTR_CROSS_CERTIFICATE_PAIR_9
	};
	/**
	 * Revocation lists get only one extra spelling, the all-lower-case name, alongside the base
	 * name.
	 */
	public static final String ATTR_CERTIFICATE_REVOCATION_LIST_1 = getBinary(ATTR_CERTIFICATE_REVOCATION_LIST);
	public static final String ATTR_CERTIFICATE_REVOCATION_LIST_2 = "certificaterevocationlist"; //$NON-NLS-1$
	public static final String ATTR_CERTIFICATE_REVOCATION_LIST_3 = getBinary("certificaterevocationlist"); //$NON-NLS-1$
	/**
	 * Holds 4 strings: the base name and its lower-case form, each bare and with ";binary".
	 */
	public static final String[] ATTR_CERTIFICATE_REVOCATION_LIST_ALL = {
			ATTR_CERTIFICATE_REVOCATION_LIST,
			ATTR_CERTIFICATE_REVOCATION_LIST_1,
			ATTR_CERTIFICATE_REVOCATION_LIST_2,
			ATTR_CERTIFICATE_REVOCATION_LIST_3
	};
	/**
	 * Same pattern as the certificate revocation list group: base name, its binary form, and a
	 * lower-case spelling with its binary form.
	 */
	public static final String ATTR_AUTHORITY_REVOCATION_LIST_1 = getBinary(ATTR_AUTHORITY_REVOCATION_LIST);
	public static final String ATTR_AUTHORITY_REVOCATION_LIST_2 = "authorityrevocationlist"; //$NON-NLS-1$
	public static final String ATTR_AUTHORITY_REVOCATION_LIST_3 = getBinary("authorityrevocationlist"); //$NON-NLS-1$
	/**
	 * Holds 4 strings in the order base, base with ";binary", lower case, lower case with
	 * ";binary".
	 */
	public static final String[] ATTR_AUTHORITY_REVOCATION_LIST_ALL = {
			ATTR_AUTHORITY_REVOCATION_LIST,
			ATTR_AUTHORITY_REVOCATION_LIST_1,
			ATTR_AUTHORITY_REVOCATION_LIST_2,
			ATTR_AUTHORITY_REVOCATION_LIST_3
	};
	/**
	 * The delta revocation list group repeats the four-string pattern of the other two revocation
	 * list groups.
	 */
	public static final String ATTR_DELTA_REVOCATION_LIST_1 = getBinary(ATTR_DELTA_REVOCATION_LIST);
	public static final String ATTR_DELTA_REVOCATION_LIST_2 = "deltarevocationlist"; //$NON-NLS-1$
	public static final String ATTR_DELTA_REVOCATION_LIST_3 = getBinary("deltarevocationlist"); //$NON-NLS-1$
	/**
	 * Holds 4 strings, ordered like ATTR_CERTIFICATE_REVOCATION_LIST_ALL.
	 */
	public static final String[] ATTR_DELTA_REVOCATION_LIST_ALL = {
			ATTR_DELTA_REVOCATION_LIST,
			ATTR_DELTA_REVOCATION_LIST_1,
			ATTR_DELTA_REVOCATION_LIST_2,
			ATTR_DELTA_REVOCATION_LIST_3
	};
}
