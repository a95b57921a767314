/*
 * Wraps the TLV template of one security environment, such as each 0x7B child handed out by
 * CryptographicReferenceTemplateObject, and reads its 0x95 element as an int usage qualifier.
 */
package de.obvara.security.smartcard.os.tcos;

import de.obvara.tools.tlv.common.TlvTemplate;
import de.obvara.tools.tlv.common.TlvTemplateBasedObject;
import de.obvara.tools.tlv.common.TlvTools;

/**
 * A security environment template
 * 
 */
public class SecurityEnvironmentTemplateObject extends TlvTemplateBasedObject {

	static public final int TAG_7A = 0x7A;

	static public final int TAG_7B = 0x7B;

	static public final int TAG_95 = 0x95;

	public SecurityEnvironmentTemplateObject(TlvTemplate template) {
		super(template);
	}

	/**
	 * Returns the usage qualifier.
	 * 
	 * @return the usage qualifier.
	 */
	public int getUsageQualifier() {
		return TlvTools.asInt(getElementTagged(TAG_95));
	}
}
