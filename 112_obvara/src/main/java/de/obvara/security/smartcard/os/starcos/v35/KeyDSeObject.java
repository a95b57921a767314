package de.obvara.security.smartcard.os.starcos.v35;

import de.obvara.tools.tlv.common.TlvElement;
import de.obvara.tools.tlv.common.TlvTemplate;
import de.obvara.tools.tlv.common.TlvTemplateBasedObject;
import de.obvara.tools.tlv.common.TlvTools;

/**
 * Security environment of a 3.5 key with per-CRT counters.
 */
public class KeyDSeObject extends TlvTemplateBasedObject {

	/**
	 * Select an authentication template.
	 */
	public static final int CRT_AT = 0xA4;

	/**
	 * Select a cryptographic checksum template.
	 */
	public static final int CRT_MAC = 0xB4;

	/**
	 * Select a digital signature template.
	 */
	public static final int CRT_DS = 0xB6;

	/**
	 * Select a confidentiality template.
	 */
	public static final int CRT_CT = 0xB8;

	/**
	 * Tag for elements of type 80 (Reference value).
	 */
	public static final int TAG_SE_REF = 0x80;

	/**
	 * tag for elements of type 9F22 (reference value).
	 */
	public static final int TAG_SSEC = 0x9f22;

	/**
	 * Tag for elements containing the transmission format.
	 */
	public static final int TAG_TRANSMISSION_FORMAT = 0x89;

	/**
	 * Version 1 (with x.509) transmission format.
	 */
	public static final int TF_FORMAT2 = 0x12;

	public KeyDSeObject(TlvTemplate template) {
		super(template);
	}

	public int getSecurityEnvironmentReference() {
		TlvElement element = getElementTagged(TAG_SE_REF);
		return element == null || element.getLength() == 0 ? 0 : 0xff & element.getValueAt(0);
	}

	/**
	 * @param crt
	 *            One of the CRT_* constants.
	 * @return The number of failed evaluations for this particular CRT.
	 */
	public int getSecurityStatusEvaluationCounter(int crt) {
		TlvElement crtElement = getElementTagged(crt);
		if (crtElement == null) {
			return -1;
		}
		// The counter sits inside the selected CRT template. A missing CRT or a missing counter
		// both give -1.
		TlvElement element = crtElement.getTemplate().getElementTagged(TAG_SSEC);
		if (element == null) {
			return -1;
		}
		int restriction = TlvTools.asUnsignedInt(element);
		// 0xff is mapped to -1, the same as absent.
		return restriction == 0xff ? -1 : restriction;
	}

	public int getTransmissionFormat() {
		TlvElement element = getElementTagged(TAG_TRANSMISSION_FORMAT);
		// The byte is unmasked, so values of 0x80 and above are negative. It defaults to 0x12 when
		// absent.
		return element == null ? TF_FORMAT2 : element.getValueAt(0);
	}

}
