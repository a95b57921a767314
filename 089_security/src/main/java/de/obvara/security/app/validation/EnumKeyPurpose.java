/*
 * Enumeration of key purposes, each item identified by a string id and described through META. The
 * static block marks ANY as the default. It runs after all the constants above exist, because
 * static initializers run in textual order.
 */
package de.obvara.security.app.validation;

import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.EnumMeta;
import de.obvara.tools.message.IMessageBundle;

public class EnumKeyPurpose extends EnumItem {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	public static final EnumMeta META = getMeta(EnumKeyPurpose.class);

	public static final EnumKeyPurpose ANY = new EnumKeyPurpose("any");

	
	public static final EnumKeyPurpose DIGITAL_SIGNATURE = new EnumKeyPurpose(
			"digitalSignature");

	public static final EnumKeyPurpose OCSP_SIGNING = new EnumKeyPurpose(
			"ocspSigning");

	public static final EnumKeyPurpose CRL_SIGNING = new EnumKeyPurpose(
			"crlSigning");
	
	public static final EnumKeyPurpose TIMESTAMPING = new EnumKeyPurpose(
			"timestamping");
	
	public static final EnumKeyPurpose TRUSTEDLIST_SIGNING = new EnumKeyPurpose(
			"trustedlistSigning");

	public static final EnumKeyPurpose AUTHENTICATION = new EnumKeyPurpose(
			"authentication");
	
	public static final EnumKeyPurpose ENCRYPTION = new EnumKeyPurpose(
			"encryption");
	
	public static final EnumKeyPurpose CODESIGNING= new EnumKeyPurpose(
	"codeSigning");

	public static final EnumKeyPurpose SERVERAUTHENTICATION= new EnumKeyPurpose(
	"serverAuthentication");

	
	
	

	static {
		// ANY is chosen as the default, so code asking META for a default purpose gets ANY unless
		// this line changes.
		EnumKeyPurpose.ANY.setDefault();
	}

	public EnumKeyPurpose(final String id) {
		super(id);
	}

}
