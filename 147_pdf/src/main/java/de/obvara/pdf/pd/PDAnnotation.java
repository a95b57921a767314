package de.obvara.pdf.pd;

import de.obvara.pdf.cds.CDSDate;
import de.obvara.pdf.cds.CDSRectangle;
import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSBasedObject;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSFixed;
import de.obvara.pdf.cos.COSInteger;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSNumber;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.cos.COSString;

/**
 * An annotation on a page (PDF annotation dictionary, /Type /Annot). The META object chooses the
 * concrete class by /Subtype.
 */
public class PDAnnotation extends PDObject implements IAdditionalActionSupport {

	/**
	 * Chooses the annotation class by /Subtype.
	 */
	public static class MetaClass<T extends PDAnnotation> extends PDViewCache.CachingMetaClass<T> {

		public MetaClass(Class<T> instanceClass) {
			super(instanceClass, VIEWS);
		}

		@SuppressWarnings("unchecked")
		@Override
		protected Class<? extends T> doResolveClass(COSObject object) {
			COSDictionary dict = object.asDictionary();
			if (dict == null) {
				return null;
			}
			Class<?> result = lookupClass(dict.get(DK_Subtype).asName());
			if (result == null) {
				// unknown subtype
				return getInstanceClass();
			}
			if (getInstanceClass().isAssignableFrom(result)) {
				return (Class<? extends T>) result;
			}
			// a known subtype of another kind does not fit
			return result.isAssignableFrom(getInstanceClass()) ? getInstanceClass() : null;
		}
	}

	public static final COSName CN_Type_Annot = COSName.constant("Annot"); //$NON-NLS-1$

	public static final COSName DK_Rect = COSName.constant("Rect"); //$NON-NLS-1$

	public static final COSName DK_Contents = COSName.constant("Contents"); //$NON-NLS-1$

	public static final COSName DK_P = COSName.constant("P"); //$NON-NLS-1$

	public static final COSName DK_NM = COSName.constant("NM"); //$NON-NLS-1$

	public static final COSName DK_M = COSName.constant("M"); //$NON-NLS-1$

	public static final COSName DK_F = COSName.constant("F"); //$NON-NLS-1$

	public static final COSName DK_AP = COSName.constant("AP"); //$NON-NLS-1$

	public static final COSName DK_AS = COSName.constant("AS"); //$NON-NLS-1$

	public static final COSName DK_Border = COSName.constant("Border"); //$NON-NLS-1$

	public static final COSName DK_BS = COSName.constant("BS"); //$NON-NLS-1$

	public static final COSName DK_C = COSName.constant("C"); //$NON-NLS-1$

	public static final COSName DK_StructParent = COSName.constant("StructParent"); //$NON-NLS-1$

	public static final COSName DK_OC = COSName.constant("OC"); //$NON-NLS-1$

	public static final COSName DK_A = COSName.constant("A"); //$NON-NLS-1$

	/** The annotation classes of known subtypes. */
	private static final java.util.Map<COSName, Class<?>> SUBTYPES = new java.util.HashMap<>();

	/** The annotations in use. */
	static final PDViewCache VIEWS = new PDViewCache();

	public static final MetaClass<PDAnnotation> META = new MetaClass<>(PDAnnotation.class);

	/**
	 * The annotation class for the given subtype, or null if none is registered.
	 */
	protected static Class<?> lookupClass(COSName subtype) {
		if (subtype == null) {
			return null;
		}
		// The table is filled once, on first use, under the same lock that guards every read.
		synchronized (SUBTYPES) {
			if (SUBTYPES.isEmpty()) {
				SUBTYPES.put(PDWidgetAnnotation.CN_Subtype_Widget, PDWidgetAnnotation.class);
				SUBTYPES.put(PDLinkAnnotation.CN_Subtype_Link, PDLinkAnnotation.class);
				SUBTYPES.put(PDPopupAnnotation.CN_Subtype_Popup, PDPopupAnnotation.class);
				SUBTYPES.put(PDTextAnnotation.CN_Subtype_Text, PDTextAnnotation.class);
				SUBTYPES.put(PDStampAnnotation.CN_Subtype_Stamp, PDStampAnnotation.class);
				SUBTYPES.put(PDFileAttachmentAnnotation.CN_Subtype_FileAttachment,
						PDFileAttachmentAnnotation.class);
				SUBTYPES.put(PDTextMarkupAnnotation.CN_Subtype_Highlight, PDTextMarkupAnnotation.class);
				SUBTYPES.put(PDTextMarkupAnnotation.CN_Subtype_Underline, PDTextMarkupAnnotation.class);
				SUBTYPES.put(PDTextMarkupAnnotation.CN_Subtype_Squiggly, PDTextMarkupAnnotation.class);
				SUBTYPES.put(PDTextMarkupAnnotation.CN_Subtype_StrikeOut, PDTextMarkupAnnotation.class);
				SUBTYPES.put(PDMarkupAnnotation.CN_Subtype_FreeText, PDMarkupAnnotation.class);
				SUBTYPES.put(PDMarkupAnnotation.CN_Subtype_Line, PDMarkupAnnotation.class);
				SUBTYPES.put(PDMarkupAnnotation.CN_Subtype_Square, PDMarkupAnnotation.class);
				SUBTYPES.put(PDMarkupAnnotation.CN_Subtype_Circle, PDMarkupAnnotation.class);
				SUBTYPES.put(PDMarkupAnnotation.CN_Subtype_Polygon, PDMarkupAnnotation.class);
				SUBTYPES.put(PDMarkupAnnotation.CN_Subtype_PolyLine, PDMarkupAnnotation.class);
				SUBTYPES.put(PDMarkupAnnotation.CN_Subtype_Ink, PDMarkupAnnotation.class);
				SUBTYPES.put(PDMarkupAnnotation.CN_Subtype_Caret, PDMarkupAnnotation.class);
				SUBTYPES.put(PDMarkupAnnotation.CN_Subtype_Sound, PDMarkupAnnotation.class);
			}
			return SUBTYPES.get(subtype);
		}
	}

	protected PDAnnotation(COSObject object) {
		super(object);
	}

	@Override
	protected void initializeFromScratch() {
		super.initializeFromScratch();
		// A new annotation gets a zero rectangle so that /Rect is always present.
		cosSetField(DK_Rect, new CDSRectangle(0f, 0f, 0f, 0f).cosGetObject());
	}

	@Override
	protected COSName cosGetExpectedType() {
		return CN_Type_Annot;
	}

	int basicGetFlags() {
		// An absent /F means no flags are set.
		return getFieldInt(DK_F, 0);
	}

	void basicSetFlags(int value) {
		cosSetField(DK_F, COSInteger.create(value));
	}

	/**
	 * Remove this annotation from the document: from the /Annots of its page.
	 */
	public void dispose() {
		PDPage page = PDAnnotationTools.getPage(this);
		if (page != null) {
			page.removeAnnotation(this);
		}
	}

	/**
	 * The action (/A) of this annotation, or null.
	 */
	public PDAction getAction() {
		return PDAction.META.createFromCos(cosGetField(DK_A));
	}

	/**
	 * The additional actions (/AA), or null.
	 */
	@Override
	public PDAdditionalActions getAdditionalActions() {
		return PDAdditionalActions.META.createFromCos(cosGetField(DK_AA));
	}

	/**
	 * The appearance dictionary (/AP), or null.
	 */
	public PDAppearance getAppearance() {
		return PDAppearance.META.createFromCos(cosGetField(DK_AP));
	}

	/**
	 * The appearance state (/AS), or null.
	 */
	public COSName getAppearanceState() {
		return cosGetField(DK_AS).asName();
	}

	/**
	 * The border width: /W of the border style dictionary if there is one, else the third value of
	 * /Border (default 1).
	 */
	public float getBorderStyleWidth() {
		// If /BS exists it takes precedence over /Border, even when /W is missing; in that case
		// the width is 1.
		COSDictionary bs = cosGetField(DK_BS).asDictionary();
		if (bs != null) {
			COSNumber w = bs.get(PDBorderStyle.DK_W).asNumber();
			return w == null ? 1 : w.floatValue();
		}
		COSArray border = cosGetField(DK_Border).asArray();
		// /Border holds the horizontal corner radius, the vertical corner radius and the width;
		// with fewer than three entries the width defaults to 1.
		if (border != null && border.size() >= 3) {
			COSNumber w = border.get(2).asNumber();
			if (w != null) {
				return w.floatValue();
			}
		}
		return 1;
	}

	/**
	 * The color components of /C, or null.
	 */
	public float[] getColor() {
		return getFieldColor(DK_C);
	}

	/**
	 * The text of /Contents, or null.
	 */
	public String getContents() {
		return getFieldString(DK_Contents, null);
	}

	protected float[] getFieldColor(COSName key) {
		COSArray array = cosGetField(key).asArray();
		if (array == null) {
			return null;
		}
		// The array length is kept, and non-numeric entries read as 0: [1 (x) 0] becomes {1, 0,
		// 0}.
		float[] result = new float[array.size()];
		for (int i = 0; i < result.length; i++) {
			COSNumber number = array.get(i).asNumber();
			result[i] = number == null ? 0 : number.floatValue();
		}
		return result;
	}

	/**
	 * The annotation flags, bound to this annotation.
	 */
	public AnnotationFlags getFlags() {
		return new AnnotationFlags(this);
	}

	/**
	 * The modification date (/M), or null.
	 */
	public CDSDate getModified() {
		return CDSDate.createFromCOS(cosGetField(DK_M).asString());
	}

	/**
	 * The annotation name (/NM), or null.
	 */
	public String getName() {
		return getFieldString(DK_NM, null);
	}

	/**
	 * The rectangle with lower left and upper right corners in order, or null.
	 */
	public CDSRectangle getNormalizedRectangle() {
		CDSRectangle rect = getRectangle();
		if (rect == null) {
			return null;
		}
		return rect.copy().normalize();
	}

	/**
	 * The page (/P) this annotation refers to, or null.
	 */
	public PDPage getPage() {
		return PDPage.META.createFromCos(cosGetField(DK_P));
	}

	/**
	 * The annotation rectangle (/Rect), or null.
	 */
	public CDSRectangle getRectangle() {
		return CDSRectangle.createFromCOS(cosGetField(DK_Rect).asArray());
	}

	/**
	 * The name of the subtype, as shown to a user ("Widget", "Text", ...).
	 */
	public String getSubtypeLabel() {
		COSName subtype = cosGetSubtype();
		// A missing /Subtype is shown as "Unknown".
		return subtype == null ? "Unknown" : subtype.stringValue(); //$NON-NLS-1$
	}

	public boolean isHidden() {
		return getFlags().isHidden();
	}

	public boolean isInvisible() {
		return getFlags().isInvisible();
	}

	/**
	 * <code>true</code> for markup annotations (text, stamps, text markup, shapes, ...).
	 */
	public boolean isMarkupAnnotation() {
		return false;
	}

	public boolean isNoView() {
		return getFlags().isNoView();
	}

	public boolean isPrint() {
		return getFlags().isPrint();
	}

	/**
	 * <code>true</code> for widget annotations (the visible part of form fields).
	 */
	public boolean isWidgetAnnotation() {
		return false;
	}

	public void setAction(PDAction action) {
		setFieldObject(DK_A, action);
	}

	public void setAdditionalActions(PDAdditionalActions actions) {
		setFieldObject(DK_AA, actions);
	}

	/**
	 * Set the appearance dictionary (/AP); null removes it.
	 */
	public void setAppearance(PDAppearance appearance) {
		setFieldObject(DK_AP, appearance);
	}

	/**
	 * Set the appearance state (/AS); null removes it.
	 */
	public void setAppearanceState(COSName state) {
		cosSetField(DK_AS, state);
	}

	/**
	 * Set the border width, in the border style dictionary if there is one, else in /Border.
	 */
	public void setBorderStyleWidth(float width) {
		COSDictionary bs = cosGetField(DK_BS).asDictionary();
		if (bs != null) {
			// Only /BS is updated here; any /Border entry is left unchanged.
			bs.put(PDBorderStyle.DK_W, COSFixed.create(width));
			return;
		}
		COSArray border = COSArray.create();
		COSArray old = cosGetField(DK_Border).asArray();
		// The two corner radii are kept and any dash array is dropped: [2 2 1 [3]] with width 4
		// becomes [2 2 4].
		if (old != null && old.size() >= 2) {
			border.add(old.get(0).copyShallow());
			border.add(old.get(1).copyShallow());
		} else {
			border.add(COSInteger.create(0));
			border.add(COSInteger.create(0));
		}
		border.add(COSFixed.create(width));
		cosSetField(DK_Border, border);
	}

	/**
	 * Set the color (/C); null removes it.
	 */
	public void setColor(float[] color) {
		setFieldColor(DK_C, color);
	}

	protected void setFieldColor(COSName key, float[] color) {
		if (color == null) {
			cosRemoveField(key);
			return;
		}
		COSArray array = COSArray.create();
		// One number is written per component, and the count is not checked; an empty array gives
		// an empty /C.
		for (float c : color) {
			array.add(COSFixed.create(c));
		}
		cosSetField(key, array);
	}

	public void setLocked(boolean flag) {
		getFlags().setLocked(flag);
	}

	public void setPrint(boolean flag) {
		getFlags().setPrint(flag);
	}

	public void setRectangle(CDSRectangle rect) {
		setFieldObject(DK_Rect, rect);
	}

	/**
	 * Set field <code>key</code> to the COS form of <code>value</code> (a COS object, a PD
	 * object, a rectangle or a date); null removes it.
	 */
	public void setFieldObject(COSName key, Object value) {
		COSObject cos;
		if (value == null) {
			cos = null;
		} else if (value instanceof COSObject) {
			cos = (COSObject) value;
		} else if (value instanceof COSBasedObject) {
			cos = ((COSBasedObject) value).cosGetObject();
		} else if (value instanceof CDSRectangle) {
			cos = ((CDSRectangle) value).cosGetObject();
		} else if (value instanceof CDSDate) {
			cos = ((CDSDate) value).cosGetObject();
		} else {
			// Values of other types are rejected rather than stored.
			throw new IllegalArgumentException("no COS form for " + value.getClass().getName()); //$NON-NLS-1$
		}
		cosSetField(key, cos);
	}

	/**
	 * Set the string value of <code>key</code>; null removes it.
	 */
	protected void setFieldText(COSName key, String value) {
		if (value == null) {
			cosRemoveField(key);
		} else {
			cosSetField(key, COSString.create(value));
		}
	}
}
