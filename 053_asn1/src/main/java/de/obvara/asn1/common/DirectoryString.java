package de.obvara.asn1.common;

import de.obvara.asn1.model.ASN1Based;

/**
 * 	6.1	Distinguished Name

	The distinguished name MAY use almost any type of directory string
	(PrintableString, TeletexString, BMPString, UTF8String, etc.).  This
	specification RECOMMENDS that all TrustedAuthority implementations be
	able to accept all of these encodings for all of the attributes
	present in the distinguished name.

	In new applications, UTF8String SHOULD be used.  However, for
	compatibility reasons, TrustedAuthority implementations SHOULD support
	PrintableString and BMPString.  TeletexString has limitations on
	supporting certain languages [RFC5280], and the use of this string SHOULD
	NOT be made.

	An implementation is not required to support all encoding schemes in the
	same certificate.
 *
 */
public class DirectoryString extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<DirectoryString> {
	};

	public static final Factory FACTORY = new Factory();

	/**
	 * Returns the toString of the primitive, so the result follows the string's concrete ASN.1
	 * type, for example UTF8String or PrintableString.
	 */
	public String getString() {
		return toASN1Primitive().toString();
	}
}
