package de.obvara.pdf.font;

import org.apache.fontbox.afm.FontMetrics;
import org.apache.fontbox.util.BoundingBox;

import de.obvara.pdf.cds.CDSRectangle;
import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSFixed;
import de.obvara.pdf.cos.COSInteger;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.cos.COSStream;
import de.obvara.pdf.pd.PDObject;

/**
 * A font descriptor (/Type /FontDescriptor): metrics and flags of a font and its embedded
 * program.
 */
public class PDFontDescriptor extends PDObject {

	/**
	 * Font descriptors are made as {@link PDFontDescriptorEmbedded}.
	 */
	public static class MetaClass extends PDObject.MetaClass<PDFontDescriptor> {

		protected MetaClass() {
			super(PDFontDescriptor.class);
		}

		@Override
		protected Class<? extends PDFontDescriptor> doResolveClass(COSObject object) {
			// Every dictionary becomes a PDFontDescriptorEmbedded, whether or not a program is
			// embedded. Anything else resolves to null.
			return object.asDictionary() == null ? null : PDFontDescriptorEmbedded.class;
		}

		@Override
		@SuppressWarnings("unchecked")
		public <R extends PDFontDescriptor> R createNew() {
			COSDictionary dict = COSDictionary.create();
			dict.put(DK_Type, CN_Type_FontDescriptor);
			return (R) createFromCos(dict);
		}
	}

	public static final MetaClass META = new MetaClass();

	public static final COSName CN_Type_FontDescriptor = COSName.constant("FontDescriptor"); //$NON-NLS-1$

	public static final COSName DK_Ascent = COSName.constant("Ascent"); //$NON-NLS-1$

	public static final COSName DK_AvgWidth = COSName.constant("AvgWidth"); //$NON-NLS-1$

	public static final COSName DK_CapHeight = COSName.constant("CapHeight"); //$NON-NLS-1$

	public static final COSName DK_Descent = COSName.constant("Descent"); //$NON-NLS-1$

	public static final COSName DK_Flags = COSName.constant("Flags"); //$NON-NLS-1$

	public static final COSName DK_FontBBox = COSName.constant("FontBBox"); //$NON-NLS-1$

	public static final COSName DK_FontFamily = COSName.constant("FontFamily"); //$NON-NLS-1$

	public static final COSName DK_FontName = COSName.constant("FontName"); //$NON-NLS-1$

	public static final COSName DK_FontWeight = COSName.constant("FontWeight"); //$NON-NLS-1$

	public static final COSName DK_ItalicAngle = COSName.constant("ItalicAngle"); //$NON-NLS-1$

	public static final COSName DK_Leading = COSName.constant("Leading"); //$NON-NLS-1$

	public static final COSName DK_MaxWidth = COSName.constant("MaxWidth"); //$NON-NLS-1$

	public static final COSName DK_MissingWidth = COSName.constant("MissingWidth"); //$NON-NLS-1$

	public static final COSName DK_StemH = COSName.constant("StemH"); //$NON-NLS-1$

	public static final COSName DK_StemV = COSName.constant("StemV"); //$NON-NLS-1$

	public static final COSName DK_XHeight = COSName.constant("XHeight"); //$NON-NLS-1$

	/**
	 * A new descriptor (in no font) with the metrics of a standard font.
	 */
	public static PDFontDescriptor createFromAFM(FontMetrics afm) {
		// Made through META, so the result is a PDFontDescriptorEmbedded in no document font.
		PDFontDescriptor descriptor = META.createNew();
		descriptor.setFontName(afm.getFontName());
		descriptor.setAscent(afm.getAscender());
		descriptor.setDescent(afm.getDescender());
		descriptor.setCapHeight(afm.getCapHeight());
		descriptor.setXHeight(afm.getXHeight());
		descriptor.setItalicAngle(afm.getItalicAngle());
		BoundingBox box = afm.getFontBBox();
		if (box != null) {
			descriptor.setFontBB(new CDSRectangle(box.getLowerLeftX(), box.getLowerLeftY(),
					box.getUpperRightX(), box.getUpperRightY()));
		}
		int flags = 0;
		// A missing family is treated as "". It then gets Nonsymbolic and no Serif.
		String family = afm.getFamilyName() == null ? "" : afm.getFamilyName(); //$NON-NLS-1$
		// Exactly one of Symbolic and Nonsymbolic is always set.
		if ("Symbol".equals(family) || "ZapfDingbats".equals(family)) { //$NON-NLS-1$ //$NON-NLS-2$
			flags |= FontDescriptorFlags.Bit_Symbolic;
		} else {
			flags |= FontDescriptorFlags.Bit_Nonsymbolic;
		}
		if (afm.getIsFixedPitch()) {
			flags |= FontDescriptorFlags.Bit_FixedPitch;
		}
		// Serif is set only for Times families; Courier and others are not flagged.
		if (family.startsWith("Times")) { //$NON-NLS-1$
			flags |= FontDescriptorFlags.Bit_Serif;
		}
		// Any nonzero italic angle, of either sign, sets Italic.
		if (afm.getItalicAngle() != 0) {
			flags |= FontDescriptorFlags.Bit_Italic;
		}
		descriptor.setFlagsValue(flags);
		// StemV is rounded to a whole number. Example: 88.4 gives 88.
		descriptor.cosSetField(DK_StemV, COSInteger.create(Math.round(afm.getStandardVerticalWidth())));
		return descriptor;
	}

	protected PDFontDescriptor(COSObject object) {
		super(object);
	}

	@Override
	protected COSName cosGetExpectedType() {
		return CN_Type_FontDescriptor;
	}

	public float getAscent() {
		return getFieldFloat(DK_Ascent, 0);
	}

	public float getAvgWidth() {
		return getFieldFloat(DK_AvgWidth, 0);
	}

	public float getCapHeight() {
		return getFieldFloat(DK_CapHeight, 0);
	}

	public float getDescent() {
		return getFieldFloat(DK_Descent, 0);
	}

	/**
	 * @return the flags, a live view of /Flags
	 */
	public FontDescriptorFlags getFlags() {
		// A new view on each call. Changes to it are written to /Flags of this descriptor.
		return new FontDescriptorFlags(this);
	}

	public int getFlagsValue() {
		return getFieldInt(DK_Flags, 0);
	}

	/**
	 * @return the font bounding box, <code>null</code> if there is none
	 */
	public CDSRectangle getFontBB() {
		COSArray array = cosGetField(DK_FontBBox).asArray();
		return array == null ? null : CDSRectangle.createFromCos(array);
	}

	/**
	 * @return the bytes of the embedded Type 1 font program, <code>null</code> if none
	 */
	public byte[] getFontFile() {
		return getStreamBytes(PDFontDescriptorEmbedded.DK_FontFile);
	}

	/**
	 * @return the bytes of the embedded TrueType font program, <code>null</code> if none
	 */
	public byte[] getFontFile2() {
		return getStreamBytes(PDFontDescriptorEmbedded.DK_FontFile2);
	}

	/**
	 * @return the bytes of the embedded /FontFile3 program, <code>null</code> if none
	 */
	public byte[] getFontFile3() {
		return getStreamBytes(PDFontDescriptorEmbedded.DK_FontFile3);
	}

	public String getFontFamily() {
		return getFieldString(DK_FontFamily, null);
	}

	public String getFontName() {
		return getFieldString(DK_FontName, null);
	}

	public float getItalicAngle() {
		return getFieldFloat(DK_ItalicAngle, 0);
	}

	public float getLeading() {
		return getFieldFloat(DK_Leading, 0);
	}

	public float getMaxWidth() {
		return getFieldFloat(DK_MaxWidth, 0);
	}

	public float getMissingWidth() {
		return getFieldFloat(DK_MissingWidth, 0);
	}

	public float getStemV() {
		return getFieldFloat(DK_StemV, 0);
	}

	protected byte[] getStreamBytes(COSName key) {
		COSStream stream = cosGetField(key).asStream();
		// null if the key is missing or not a stream.
		return stream == null ? null : stream.getDecodedBytes();
	}

	public float getXHeight() {
		return getFieldFloat(DK_XHeight, 0);
	}

	/**
	 * @return true if a font program is embedded
	 */
	public boolean isEmbedded() {
		// Only a stream counts. A font file key holding anything else does not make the font
		// embedded.
		return cosGetField(PDFontDescriptorEmbedded.DK_FontFile).asStream() != null
				|| cosGetField(PDFontDescriptorEmbedded.DK_FontFile2).asStream() != null
				|| cosGetField(PDFontDescriptorEmbedded.DK_FontFile3).asStream() != null;
	}

	public void setAscent(float value) {
		cosSetField(DK_Ascent, COSFixed.create(value));
	}

	public void setCapHeight(float value) {
		cosSetField(DK_CapHeight, COSFixed.create(value));
	}

	public void setDescent(float value) {
		cosSetField(DK_Descent, COSFixed.create(value));
	}

	public void setFlagsValue(int value) {
		cosSetField(DK_Flags, COSInteger.create(value));
	}

	public void setFontBB(CDSRectangle rect) {
		cosSetField(DK_FontBBox, rect == null ? null : rect.cosGetObject());
	}

	/**
	 * Embed <code>bytes</code> as TrueType font program (/FontFile2).
	 */
	public void setFontFile2(byte[] bytes) {
		COSStream stream = COSStream.create(COSDictionary.create());
		stream.setDecodedBytes(bytes);
		// /Length1 is the decoded length of the TrueType program, here the byte count passed in.
		stream.getDict().put(COSName.create("Length1"), COSInteger.create(bytes.length)); //$NON-NLS-1$
		cosSetField(PDFontDescriptorEmbedded.DK_FontFile2, stream);
	}

	/**
	 * Embed <code>bytes</code> as /FontFile3 of <code>subtype</code> (such as "OpenType").
	 */
	public void setFontFile3(byte[] bytes, String subtype) {
		COSStream stream = COSStream.create(COSDictionary.create());
		// /Subtype names the program format. Unlike /FontFile2, no /Length1 is written.
		stream.getDict().put(DK_Subtype, COSName.create(subtype));
		stream.setDecodedBytes(bytes);
		cosSetField(PDFontDescriptorEmbedded.DK_FontFile3, stream);
	}

	public void setFontName(String name) {
		cosSetField(DK_FontName, name == null ? null : COSName.create(name));
	}

	public void setItalicAngle(float value) {
		cosSetField(DK_ItalicAngle, COSFixed.create(value));
	}

	public void setLeading(float value) {
		cosSetField(DK_Leading, COSFixed.create(value));
	}

	public void setMissingWidth(float value) {
		cosSetField(DK_MissingWidth, COSFixed.create(value));
	}

	public void setStemV(float value) {
		cosSetField(DK_StemV, COSFixed.create(value));
	}

	public void setXHeight(float value) {
		cosSetField(DK_XHeight, COSFixed.create(value));
	}
}
