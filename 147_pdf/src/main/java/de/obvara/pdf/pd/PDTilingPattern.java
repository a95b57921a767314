package de.obvara.pdf.pd;

import de.obvara.pdf.cds.CDSRectangle;
import de.obvara.pdf.content.CSContent;
import de.obvara.pdf.content.IContentStreamProvider;
import de.obvara.pdf.cos.COSInteger;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.cos.COSStream;

/**
 * A tiling pattern (/PatternType 1): a content stream painted repeatedly.
 */
public class PDTilingPattern extends PDPattern implements IContentStreamProvider {

	/** Creates tiling patterns. */
	public static final MetaClass<PDTilingPattern> META = new MetaClass<PDTilingPattern>(PDTilingPattern.class) {
		// Only a stream resolves here; a pattern given as a plain dictionary yields null.
		@Override
		protected Class<? extends PDTilingPattern> doResolveClass(COSObject object) {
			return object.asStream() == null ? null : PDTilingPattern.class;
		}

		// A new pattern starts as a stream, since its tile content lives in the stream data.
		@Override
		protected COSObject doCreateCosObject() {
			return PDXObjectSupport.newStream();
		}
	};

	public static final COSName DK_BBox = COSName.constant("BBox"); //$NON-NLS-1$

	public static final COSName DK_XStep = COSName.constant("XStep"); //$NON-NLS-1$

	public static final COSName DK_YStep = COSName.constant("YStep"); //$NON-NLS-1$

	public static final COSName DK_PaintType = COSName.constant("PaintType"); //$NON-NLS-1$

	public static final COSName DK_TilingType = COSName.constant("TilingType"); //$NON-NLS-1$

	public static final COSName DK_Resources = COSName.constant("Resources"); //$NON-NLS-1$

	protected PDTilingPattern(COSObject object) {
		super(object);
	}

	@Override
	protected void initializeFromScratch() {
		super.initializeFromScratch();
		// PaintType 1 is a colored pattern whose content sets its own colors, and TilingType 1 is
		// constant spacing; both are standard PDF values.
		cosSetField(DK_PatternType, COSInteger.create(PATTERN_TYPE_TILING));
		cosSetField(DK_PaintType, COSInteger.create(1));
		cosSetField(DK_TilingType, COSInteger.create(1));
	}

	public CDSRectangle getBoundingBox() {
		return CDSRectangle.createFromCos(cosGetField(DK_BBox).asArray());
	}

	/**
	 * A missing step reads as 0, here and in getYStep.
	 */
	public float getXStep() {
		return getFieldFloat(DK_XStep, 0);
	}

	public float getYStep() {
		return getFieldFloat(DK_YStep, 0);
	}

	@Override
	public PDResources getResources() {
		return PDResources.META.createFromCos(cosGetField(DK_Resources));
	}

	public void setResources(PDResources resources) {
		cosSetField(DK_Resources, resources == null ? null : resources.cosGetObject());
	}

	@Override
	public CSContent getContentStream() {
		COSStream stream = cosGetStream();
		return stream == null ? null : CSContent.createFromCos(stream);
	}

	@Override
	public void setContentStream(CSContent content) {
		// Null content writes an empty stream rather than removing the stream.
		byte[] bytes = content == null ? new byte[0] : content.toByteArray();
		cosGetStream().setDecodedBytes(bytes);
	}
}
