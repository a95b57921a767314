package de.obvara.security.smartcard.os.starcos.v34;

import de.obvara.tools.tlv.common.TlvElement;
import de.obvara.tools.tlv.common.TlvTemplate;
import de.obvara.tools.tlv.common.TlvTemplateBasedObject;
import de.obvara.tools.tlv.common.TlvTools;

/**
 * Security environment of a password, which holds its evaluation counter and transmission format.
 */
public class PwdDSeObject extends TlvTemplateBasedObject {

	/**
	 * Version 1 and 2 (PSO compliant) transmission format
	 */
	public static final int TF_FORMAT2 = 0x12;

	/**
	 * tag for elements containing the reference of the password
	 */
	public static final int TAG_SE = 0x80;

	/**
	 * tag for elements containing the transmission format
	 */
	public static final int TAG_TRANSMISSION_FORMAT = 0x89;

	/**
	 * tag for elements of type 9F22 (reference value)
	 */
	public static final int TAG_SSEC = 0x9f22;

	public PwdDSeObject(TlvTemplate template) {
		super(template);
	}

	public int getSecurityEnvironmentReference() {
		TlvElement element = getElementTagged(TAG_SE);
		// An absent or zero-length reference gives 0.
		return element == null || element.getLength() == 0 ? 0 : 0xff & element.getValueAt(0);
	}

	public int getSecurityStatusEvaluationCounter() {
		TlvElement element = getElementTagged(TAG_SSEC);
		if (element == null) {
			return -1;
		}
		int restriction = TlvTools.asUnsignedInt(element);
		// An unrestricted marker of 0xff is folded into -1, the same as an absent counter.
		return restriction == 0xff ? -1 : restriction;
	}

	public int getTransmissionFormat() {
		TlvElement element = getElementTagged(TAG_TRANSMISSION_FORMAT);
		// Defaults to TF_FORMAT2 (0x12) when absent. The byte is not masked, so values of 0x80 and
		// above turn negative.
		return element == null ? TF_FORMAT2 : element.getValueAt(0);
	}

}
