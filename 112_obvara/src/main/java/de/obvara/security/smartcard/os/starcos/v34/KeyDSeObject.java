package de.obvara.security.smartcard.os.starcos.v34;

import de.obvara.tools.tlv.common.TlvElement;
import de.obvara.tools.tlv.common.TlvTemplate;
import de.obvara.tools.tlv.common.TlvTemplateBasedObject;
import de.obvara.tools.tlv.common.TlvTools;

/**
 * One security-environment entry (tag 7B) of a KeyD record, with per-CRT evaluation counters.
 */
public class KeyDSeObject extends TlvTemplateBasedObject {

	/**
	 * selects an authentication template
	 */
	public static final int CRT_AT = 0xA4;

	/**
	 * selects a cryptographic checksum template
	 */
	public static final int CRT_MAC = 0xB4;

	/**
	 * selects a digital signature template
	 */
	public static final int CRT_DS = 0xB6;

	/**
	 * selects a confidentiality template
	 */
	public static final int CRT_CT = 0xB8;

	/**
	 * tag for elements of type 80 (Reference value)
	 */
	public static final int TAG_REFERENCE = 0x80;

	/**
	 * tag for elements of type 9F22 (Reference value)
	 */
	public static final int TAG_SSEC = 0x9f22;

	public KeyDSeObject(TlvTemplate template) {
		super(template);
	}

	public int getSecurityEnvironmentReference() {
		TlvElement element = getElementTagged(TAG_REFERENCE);
		// A missing or empty reference element both read as 0, the same value as an explicit
		// reference 0.
		return element == null || element.getLength() == 0 ? 0 : 0xff & element.getValueAt(0);
	}

	/**
	 * @param crt
	 *            each one of the CRT_* selection tags
	 * @return the number of failed evaluations for this particular CRT
	 */
	public int getSecurityStatusEvaluationCounter(int crt) {
		TlvElement crtElement = getElementTagged(crt);
		if (crtElement == null) {
			return -1;
		}
		// The counter is nested inside the CRT template, not at the SE level. Looking it up
		// directly here would find nothing.
		TlvElement element = crtElement.getTemplate().getElementTagged(TAG_SSEC);
		if (element == null) {
			return -1;
		}
		int restriction = TlvTools.asUnsignedInt(element);
		// 0xff and absence both yield -1. Callers treat -1 as "no restriction/unknown", never as a
		// count.
		return restriction == 0xff ? -1 : restriction;
	}

	/**
	 * @return the transmission format (tag 0x89), 0x12 if not present
	 */
	public int getTransmissionFormat() {
		TlvElement element = getElementTagged(PwdDSeObject.TAG_TRANSMISSION_FORMAT);
		// This is not masked with 0xff, so a format byte of 0x80 or above comes back negative.
		return element == null ? PwdDSeObject.TF_FORMAT2 : element.getValueAt(0);
	}

}
