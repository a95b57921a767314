package de.obvara.security.smartcard.os.tcos;

import de.obvara.tools.tlv.common.TlvTemplate;
import de.obvara.tools.tlv.common.TlvTemplateBasedObject;

/**
 * The TCOS {@link KeydObject} containing key details.
 * 
 */
public class KeydObject extends TlvTemplateBasedObject {

	static public final int TAG_A0 = 0xA0;

	static public final int TAG_A4 = 0xA4;

	static public final int TAG_B4 = 0xB4;

	static public final int TAG_B6 = 0xB6;

	static public final int TAG_B8 = 0xB8;

	public KeydObject(TlvTemplate template) {
		super(template);
	}

	/**
	 * @return the keyattributes
	 */
	public KeyAttributesObject getKeyAttributes() {
		// The 0xA0 element must be present; a missing one fails when its template is read.
		return new KeyAttributesObject(getElementTagged(TAG_A0).getTemplate());
	}

	/**
	 * @param code
	 *            the tag of the application class template
	 * @return true if this key contains a template for the application class
	 *         tagged with code.
	 */
	public boolean supportsApplicationClass(int code) {
		// Only the presence of the tagged element counts; its content is never inspected.
		return getElementTagged(code) != null;
	}

	public boolean supportsAuthentication() {
		return supportsApplicationClass(TAG_A4);
	}

	public boolean supportsChecksum() {
		return supportsApplicationClass(TAG_B4);
	}

	public boolean supportsDigitalSignature() {
		return supportsApplicationClass(TAG_B6);
	}

	public boolean supportsEncryption() {
		return supportsApplicationClass(TAG_B8);
	}
}
