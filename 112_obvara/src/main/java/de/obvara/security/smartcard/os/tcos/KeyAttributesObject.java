package de.obvara.security.smartcard.os.tcos;

import de.obvara.tools.tlv.common.TlvTemplate;
import de.obvara.tools.tlv.common.TlvTemplateBasedObject;
import de.obvara.tools.tlv.common.TlvTools;

/**
 * The key attributes template for {@link KeydObject}
 * 
 */
public class KeyAttributesObject extends TlvTemplateBasedObject {

	/**
	 * Tag of the key reference element read by getReference.
	 */
	static public final int TAG_83 = 0x83;

	static public final int TAG_8A = 0x8A;

	static public final int TAG_90 = 0x90;

	public KeyAttributesObject(TlvTemplate template) {
		super(template);
	}

	/**
	 * Returns the life cycle status of the key.
	 * 
	 * @return the life cycle status of the key
	 */
	public int getLCS() {
		// Reads the 0x8A element without a null check, so a template lacking it fails here.
		return TlvTools.asInt(getElementTagged(TAG_8A));
	}

	/**
	 * Returns the id reference for the key.
	 * 
	 * @return the id reference for the key.
	 */
	public byte[] getReference() {
		// Returns the raw value bytes of the 0x83 element; there is no null check if it is
		// missing.
		return getElementTagged(TAG_83).getValue();
	}

}
