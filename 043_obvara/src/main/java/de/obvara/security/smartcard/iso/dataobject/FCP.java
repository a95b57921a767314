package de.obvara.security.smartcard.iso.dataobject;

import de.obvara.security.smartcard.app.filesystem.CardFileName;
import de.obvara.tools.tlv.common.TlvElement;
import de.obvara.tools.tlv.common.TlvTemplate;

/**
 * The file control parameters (FCP template 0x62, ISO/IEC 7816-4 clause
 * 5.3.3, table 12) returned by SELECT.
 */
public class FCP extends AbstractDataObject {

	public static final int TAG = 0x62;

	public static final int TAG_DF_NAME = 0x84;

	public static final int TAG_PROPRIETARY = 0x85;

	public static final int TAG_SECURITY_ATTRIBUTES_PROPRIETARY = 0x86;

	public static final int TAG_SHORT_FILE_ID = 0x88;

	public static final int TAG_LIFE_CYCLE_STATUS = 0x8A;

	public static final int TAG_SECURITY_ATTRIBUTES_COMPACT = 0x8C;

	private final TlvTemplate template;

	public FCP(TlvElement element) {
		super(element);
		// The getters search only the direct children of the 0x62 template.
		this.template = element.getTemplate();
	}

	/**
	 * The security attributes in proprietary format (0x86) or null.
	 */
	public AccessConditions getAccessConditions() {
		TlvElement e = template.getElementTagged(TAG_SECURITY_ATTRIBUTES_PROPRIETARY);
		return e == null ? null : new AccessConditions(e);
	}

	/**
	 * The DF name (0x84) or null.
	 */
	public CardFileName getDfName() {
		TlvElement e = template.getElementTagged(TAG_DF_NAME);
		// An empty DF name counts as absent.
		return e == null || e.getLength() == 0 ? null : new CardFileName(e.getValue());
	}

	/**
	 * For data objects without a typed getter, such as 0x85.
	 */
	public TlvElement getElementTagged(int tag) {
		return template.getElementTagged(tag);
	}

	public FileDescriptor getFileDescriptor() {
		TlvElement e = template.getElementTagged(FileDescriptor.TAG);
		return e == null ? null : new FileDescriptor(e);
	}

	public FileID getFileID() {
		TlvElement e = template.getElementTagged(FileID.TAG);
		return e == null ? null : new FileID(e);
	}

	/**
	 * The life cycle status byte (0x8A) or -1.
	 */
	public int getLifeCycleStatus() {
		TlvElement e = template.getElementTagged(TAG_LIFE_CYCLE_STATUS);
		// -1 for absent or empty, apart from every real byte value.
		return e == null || e.getLength() == 0 ? -1 : e.getValueAt(0) & 0xff;
	}

	/**
	 * The short EF identifier (bits 8-4 of the value of 0x88) or -1.
	 */
	public int getShortFileId() {
		TlvElement e = template.getElementTagged(TAG_SHORT_FILE_ID);
		// Bits 3-1 are shifted out: 0x08 gives 1, 0xF8 gives 31. An empty 0x88 also gives -1.
		return e == null || e.getLength() == 0 ? -1 : (e.getValueAt(0) & 0xff) >> 3;
	}

	/**
	 * Both size objects are optional; each getter returns null when its tag is absent.
	 */
	public SizeExcludingStructure getSizeExcludingStructure() {
		TlvElement e = template.getElementTagged(SizeExcludingStructure.TAG);
		return e == null ? null : new SizeExcludingStructure(e);
	}

	public SizeIncludingStructure getSizeIncludingStructure() {
		TlvElement e = template.getElementTagged(SizeIncludingStructure.TAG);
		return e == null ? null : new SizeIncludingStructure(e);
	}

	public TlvTemplate getTemplate() {
		return template;
	}

	@Override
	public String toString() {
		// Only id, descriptor and size are shown; other FCP objects are left out.
		StringBuilder sb = new StringBuilder("FCP"); //$NON-NLS-1$
		FileID id = getFileID();
		if (id != null) {
			sb.append(" id ").append(id); //$NON-NLS-1$
		}
		FileDescriptor fd = getFileDescriptor();
		if (fd != null) {
			sb.append(", ").append(fd); //$NON-NLS-1$
		}
		SizeExcludingStructure size = getSizeExcludingStructure();
		if (size != null) {
			sb.append(", ").append(size); //$NON-NLS-1$
		}
		return sb.toString();
	}
}
