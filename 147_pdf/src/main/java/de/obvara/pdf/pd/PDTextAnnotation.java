package de.obvara.pdf.pd;

import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;

/**
 * A text annotation: a sticky note shown as an icon on the page.
 */
public class PDTextAnnotation extends PDMarkupAnnotation {

	public static final COSName CN_Subtype_Text = COSName.constant("Text"); //$NON-NLS-1$

	public static final COSName DK_Name = COSName.constant("Name"); //$NON-NLS-1$

	public static final COSName CN_Name_Note = COSName.constant("Note"); //$NON-NLS-1$

	public static final MetaClass<PDTextAnnotation> META = new MetaClass<>(PDTextAnnotation.class);

	protected PDTextAnnotation(COSObject object) {
		super(object);
	}

	@Override
	protected COSName cosGetExpectedSubtype() {
		return CN_Subtype_Text;
	}

	/**
	 * The icon name (/Name), default /Note.
	 */
	public COSName getIconName() {
		// A missing /Name, or one that is not a name, falls back to /Note, so this never returns
		// null.
		COSName name = cosGetField(DK_Name).asName();
		return name == null ? CN_Name_Note : name;
	}
}
