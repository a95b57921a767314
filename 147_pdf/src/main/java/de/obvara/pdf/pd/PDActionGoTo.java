package de.obvara.pdf.pd;

import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;

/**
 * A go-to action (/S /GoTo) with its destination in /D.
 */
public class PDActionGoTo extends PDAction {

	/** Creates go-to actions. */
	public static final MetaClass<PDActionGoTo> META = new MetaClass<PDActionGoTo>(PDActionGoTo.class);

	public static final COSName CN_ActionType_GoTo = COSName.constant("GoTo"); //$NON-NLS-1$

	public static final COSName DK_D = COSName.constant("D"); //$NON-NLS-1$

	protected PDActionGoTo(COSObject object) {
		super(object);
	}

	/**
	 * A new instance gets /S /GoTo; existing dictionaries are mapped to this class by
	 * PDAction.classFor.
	 */
	@Override
	protected COSName cosGetExpectedActionType() {
		return CN_ActionType_GoTo;
	}

	/**
	 * The destination (explicit or named), or null.
	 *
	 * @return the destination
	 */
	public PDDestination getDestination() {
		// Null when /D is absent or cannot be read as a destination.
		return PDDestination.META.createFromCos(cosGetField(DK_D));
	}

	public void setDestination(PDDestination destination) {
		cosSetField(DK_D, destination == null ? null : destination.cosGetObject());
	}
}
