package de.obvara.pdf.font;

import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;

/**
 * A font descriptor of a font whose program is (or may be) embedded. The keys of the font
 * program streams are defined here.
 */
public class PDFontDescriptorEmbedded extends PDFontDescriptor {

	/** A Type 1 font program. */
	public static final COSName DK_FontFile = COSName.constant("FontFile"); //$NON-NLS-1$

	/** A TrueType font program. */
	public static final COSName DK_FontFile2 = COSName.constant("FontFile2"); //$NON-NLS-1$

	/** A font program given by /Subtype (CFF, OpenType). */
	public static final COSName DK_FontFile3 = COSName.constant("FontFile3"); //$NON-NLS-1$

	/**
	 * PDFontDescriptor.MetaClass makes every descriptor dictionary an instance of this class.
	 */
	protected PDFontDescriptorEmbedded(COSObject object) {
		super(object);
	}
}
