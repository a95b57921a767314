package de.obvara.pdf.pd;

import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;

/**
 * An action of a type without own class; names the other action types.
 */
public class PDActionAny extends PDAction {

	/** Creates untyped actions. */
	public static final MetaClass<PDActionAny> META = new MetaClass<PDActionAny>(PDActionAny.class);

	public static final COSName CN_ActionType_GoToR = COSName.constant("GoToR"); //$NON-NLS-1$

	public static final COSName CN_ActionType_GoToE = COSName.constant("GoToE"); //$NON-NLS-1$

	public static final COSName CN_ActionType_Launch = COSName.constant("Launch"); //$NON-NLS-1$

	public static final COSName CN_ActionType_Thread = COSName.constant("Thread"); //$NON-NLS-1$

	public static final COSName CN_ActionType_URI = COSName.constant("URI"); //$NON-NLS-1$

	public static final COSName CN_ActionType_Sound = COSName.constant("Sound"); //$NON-NLS-1$

	public static final COSName CN_ActionType_Movie = COSName.constant("Movie"); //$NON-NLS-1$

	public static final COSName CN_ActionType_Hide = COSName.constant("Hide"); //$NON-NLS-1$

	public static final COSName CN_ActionType_Named = COSName.constant("Named"); //$NON-NLS-1$

	public static final COSName CN_ActionType_ImportData = COSName.constant("ImportData"); //$NON-NLS-1$

	public static final COSName CN_ActionType_SetOCGState = COSName.constant("SetOCGState"); //$NON-NLS-1$

	public static final COSName CN_ActionType_Rendition = COSName.constant("Rendition"); //$NON-NLS-1$

	public static final COSName CN_ActionType_Trans = COSName.constant("Trans"); //$NON-NLS-1$

	public static final COSName CN_ActionType_GoTo3DView = COSName.constant("GoTo3DView"); //$NON-NLS-1$

	/**
	 * PDAction.classFor never returns a separate class for the types named here, so actions of
	 * these types resolve to this class. Because cosGetExpectedActionType stays null, a new
	 * instance gets no /S.
	 */
	protected PDActionAny(COSObject object) {
		super(object);
	}
}
