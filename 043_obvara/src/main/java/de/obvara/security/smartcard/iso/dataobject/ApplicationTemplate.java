package de.obvara.security.smartcard.iso.dataobject;

import de.obvara.security.smartcard.app.filesystem.CardFilePath;
import de.obvara.tools.hex.HexTools;
import de.obvara.tools.tlv.common.TlvElement;
import de.obvara.tools.tlv.common.TlvTemplate;

import java.nio.charset.StandardCharsets;

/**
 * An application template (data object 0x61, ISO/IEC 7816-4 clause 8.2.1.1),
 * as found in the records of EF.DIR.
 */
public class ApplicationTemplate extends AbstractDataObject {

	public static final int TAG = 0x61;

	public static final int TAG_AID = 0x4F;

	public static final int TAG_LABEL = 0x50;

	public static final int TAG_PATH = 0x51;

	public static final int TAG_COMMAND_TO_PERFORM = 0x52;

	public static final int TAG_DISCRETIONARY_DATA = 0x53;

	public static final int TAG_DISCRETIONARY_TEMPLATE = 0x73;

	public static final int TAG_URL = 0x5F50;

	private final TlvTemplate template;

	public ApplicationTemplate(TlvElement element) {
		super(element);
		// The getters below search only the direct children of this 0x61 element; nested templates
		// are not searched.
		this.template = element.getTemplate();
	}

	/**
	 * The application identifier or null.
	 */
	public ApplicationIdentifier getApplicationIdentifier() {
		TlvElement e = template.getElementTagged(TAG_AID);
		return e == null ? null : new ApplicationIdentifier(e);
	}

	/**
	 * The application label or null.
	 */
	public String getApplicationLabel() {
		TlvElement e = template.getElementTagged(TAG_LABEL);
		if (e == null) {
			return null;
		}
		// Surrounding spaces and control characters are dropped by trim, while the URL below is
		// kept exactly as sent.
		return new String(e.getValue(), StandardCharsets.UTF_8).trim();
	}

	/**
	 * The value of the discretionary data (0x53) or discretionary template
	 * (0x73), null if none.
	 */
	public byte[] getDiscretionaryData() {
		// When both are present, 0x53 wins and 0x73 is never looked at.
		TlvElement e = template.getElementTagged(TAG_DISCRETIONARY_DATA);
		if (e == null) {
			e = template.getElementTagged(TAG_DISCRETIONARY_TEMPLATE);
		}
		return e == null ? null : e.getValue();
	}

	/**
	 * The path (0x51) of the application DF or null.
	 */
	public CardFilePath getPath() {
		TlvElement e = template.getElementTagged(TAG_PATH);
		// A value shorter than two bytes cannot hold a file id, so it yields null instead of a
		// path.
		if (e == null || e.getLength() < 2) {
			return null;
		}
		return new CardFilePath(e.getValue());
	}

	public TlvTemplate getTemplate() {
		return template;
	}

	/**
	 * The uniform resource locator (0x5F50) or null.
	 */
	public String getUrl() {
		TlvElement e = template.getElementTagged(TAG_URL);
		return e == null ? null : new String(e.getValue(), StandardCharsets.UTF_8);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("Application"); //$NON-NLS-1$
		ApplicationIdentifier aid = getApplicationIdentifier();
		if (aid != null) {
			sb.append(" AID ").append(aid); //$NON-NLS-1$
		}
		String label = getApplicationLabel();
		if (label != null) {
			sb.append(" label '").append(label).append('\''); //$NON-NLS-1$
		}
		// Read raw here, so a path too short for getPath still shows up in the text.
		TlvElement path = template.getElementTagged(TAG_PATH);
		if (path != null) {
			sb.append(" path ").append(HexTools.bytesToHexString(path.getValue())); //$NON-NLS-1$
		}
		return sb.toString();
	}
}
