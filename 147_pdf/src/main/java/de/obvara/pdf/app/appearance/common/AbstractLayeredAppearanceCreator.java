package de.obvara.pdf.app.appearance.common;

import de.obvara.pdf.app.appearance.IAppearanceCreator;
import de.obvara.pdf.cds.CDSRectangle;
import de.obvara.pdf.content.CSContent;
import de.obvara.pdf.content.common.CSCreator;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDAppearance;
import de.obvara.pdf.pd.PDForm;
import de.obvara.pdf.pd.PDWidgetAnnotation;

/**
 * An appearance creator that builds the normal appearance in the layered form used for signature
 * fields: the normal appearance draws the form "FRM", which draws the background layer "n0" and the
 * content layer "n2".
 * <p>
 * Subclasses supply the content of layer n2.
 */
public abstract class AbstractLayeredAppearanceCreator implements IAppearanceCreator {

	public static final COSName CN_FRM = COSName.constant("FRM"); //$NON-NLS-1$

	public static final COSName CN_n0 = COSName.constant("n0"); //$NON-NLS-1$

	public static final COSName CN_n2 = COSName.constant("n2"); //$NON-NLS-1$

	/**
	 * Defaults to true; it is stored here only for subclasses to read.
	 */
	private boolean embedFonts = true;

	protected AbstractLayeredAppearanceCreator() {
		super();
	}

	@Override
	public PDAppearance createAppearance(PDAnnotation annotation, PDAppearance ap) {
		CDSRectangle bbox = createBoundingBox(annotation);
		// the layers, innermost first
		PDForm n0 = createForm(bbox);
		// The form is passed along so that the content can be drawn into it and its resources
		// registered there.
		n0.setContentStream(createAppearanceLayerN0Content(annotation, n0));
		PDForm n2 = createForm(bbox);
		n2.setContentStream(createAppearanceLayerN2Content(annotation, n2));
		// n2 may have adjusted its box to the content; the outer forms follow it
		CDSRectangle contentBox = n2.getBoundingBox();
		// FRM and the normal form use n2's possibly adjusted box; n0 keeps the initial one.
		PDForm frm = createForm(contentBox);
		CSCreator frmCreator = CSCreator.createNew(frm);
		// n0 is drawn first, so the content layer n2 lies over the background.
		frmCreator.doXObject(CN_n0, n0);
		frmCreator.doXObject(CN_n2, n2);
		// The creator is closed before its content is taken and set as the stream.
		frmCreator.close();
		frm.setContentStream(frmCreator.getContent());

		PDForm normal = createForm(contentBox);
		CSCreator normalCreator = CSCreator.createNew(normal);
		normalCreator.doXObject(CN_FRM, frm);
		normalCreator.close();
		normal.setContentStream(normalCreator.getContent());

		// A given appearance dictionary is reused: only its normal appearance is replaced, and
		// other entries stay.
		if (ap == null) {
			ap = PDAppearance.META.createNew();
		}
		ap.setNormalAppearance(null, normal);
		return ap;
	}

	/**
	 * The content of the background layer n0; by default an empty layer.
	 */
	protected CSContent createAppearanceLayerN0Content(PDAnnotation annotation, PDForm form) {
		return CSContent.createNew();
	}

	/**
	 * The content of layer n2, drawn into <code>form</code>. The form's bounding box may be
	 * adjusted to the size of the content.
	 */
	protected abstract CSContent createAppearanceLayerN2Content(PDAnnotation annotation, PDForm form);

	/**
	 * The bounding box of the appearance: the annotation rectangle moved to the origin; a widget
	 * rotated by 90 or 270 degrees gets width and height swapped.
	 */
	protected CDSRectangle createBoundingBox(PDAnnotation annotation) {
		// The rectangle is normalized on a copy. For a rect from (100,700) to (300,750) the box is
		// 0,0,200,50; with rotation 90 it becomes 0,0,50,200.
		CDSRectangle rect = annotation.getRectangle().copy().normalize();
		float width = rect.getWidth();
		float height = rect.getHeight();
		if (annotation.isWidgetAnnotation()) {
			int rotation = getRotation((PDWidgetAnnotation) annotation);
			if (rotation == 90 || rotation == 270) {
				float temp = width;
				width = height;
				height = temp;
			}
		}
		return new CDSRectangle(0, 0, width, height);
	}

	protected PDForm createForm(CDSRectangle bbox) {
		PDForm form = PDForm.META.createNew();
		form.setBoundingBox(bbox.copy());
		return form;
	}

	/**
	 * The rotation of a widget's appearance in degrees (0, 90, 180 or 270).
	 */
	protected int getRotation(PDWidgetAnnotation widget) {
		if (widget.getAppearanceCharacteristics() == null) {
			return 0;
		}
		// The value is reduced to 0..359: -90 gives 270 and 450 gives 90. A value that is not a
		// multiple of 90, such as 45, passes through and swaps nothing.
		int rotation = widget.getAppearanceCharacteristics().getRotation() % 360;
		if (rotation < 0) {
			rotation += 360;
		}
		return rotation;
	}

	@Override
	public COSName getAnnotationType() {
		// Declaring the widget subtype means registering by declared type makes this the creator
		// for all widgets.
		return PDWidgetAnnotation.CN_Subtype_Widget;
	}

	/**
	 * Whether the fonts used are embedded into the document.
	 */
	public boolean isEmbedFonts() {
		return embedFonts;
	}

	public void setEmbedFonts(boolean embedFonts) {
		this.embedFonts = embedFonts;
	}
}
