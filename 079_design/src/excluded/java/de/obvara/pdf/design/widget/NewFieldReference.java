/*
 * Describes a new widget field to be placed on one or more pages. The stored size and offset are
 * aligned against a page's media box, optionally in rotated page space. createField asks the
 * widget annotation factory for one widget per selected page with the field type and flags set in
 * the shared attribute map. It then returns the logical root of the field.
 */
package de.obvara.pdf.design.widget;

import de.obvara.pdf.app.annotation.AnnotationOutlet;
import de.obvara.pdf.app.annotation.IAnnotationFactory;
import de.obvara.pdf.app.annotation.widget.WidgetFactory;
import de.obvara.pdf.app.page.PageSelector;
import de.obvara.pdf.app.page.StaticSinglePageSelector;
import de.obvara.pdf.cos.COSRuntimeException;
import de.obvara.pdf.pd.AcroFormFieldFlags;
import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDPage;
import de.obvara.pdf.pd.PDWidgetAnnotation;
import de.obvara.pdf.tools.kernel.PDFGeometryTools;
import de.obvara.tools.enumeration.common.EnumHAlign;
import de.obvara.tools.enumeration.common.EnumVAlign;
import de.obvara.tools.exception.UnreachableCodeError;
import de.obvara.tools.lang.LangTools;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;

import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;
import java.util.Map;

/**
 * Model object for a field <br>
 */
public class NewFieldReference extends CommonFieldReference {
	private static IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Cache of the scaled position and size as a rectangle; the scaled setters rebuild it and
	 * equals compares it.
	 */
	private Rectangle2D rectScaled;

	/**
	 * When true, alignment is computed in the page's adjusted (rotated) space and mapped back
	 * afterwards.
	 */
	private boolean adjustForRotate = false;

	private FontInfo fontInfo = new FontInfo();

	private EnumHAlign hAlign = EnumHAlign.LEFT;

	private EnumVAlign vAlign = EnumVAlign.BOTTOM;

	private PageSelector pageSelector;

	private String fieldType;

	/**
	 * Copy for another document.
	 */
	protected NewFieldReference(NewFieldReference ref, PDDocument doc) {
		super(ref, doc);
		rectScaled = ref.rectScaled;
		adjustForRotate = ref.adjustForRotate;
		fontInfo = ref.fontInfo;
		pageSelector = ref.pageSelector;
		fieldType = ref.fieldType;
		vAlign = ref.vAlign;
		hAlign = ref.hAlign;
	}

	/**
	 * Zero-size rectangle on page index 0, marked not visible.
	 */
	public NewFieldReference(PDDocument doc, String fieldType) {
		this(doc, fieldType, new Rectangle2D.Float(0, 0,
				0, 0), 0);
		setVisible(false);
	}

	public NewFieldReference(PDDocument doc, String fieldType,
			Rectangle2D rect, int pageIndex) {
		// setRectScaled goes through the overridden scaled setters, so rectScaled is built from
		// the given rectangle's minimum corner and size.
		super(doc);
		setFieldType(fieldType);
		setRectScaled(rect);
		setPageSelector(new StaticSinglePageSelector(pageIndex));
	}

	@Override
	protected PDAcroFormField createField() {
		// The duplicate check runs before the document check and names the field from the
		// attributes.
		if (detectField() != null) {
			String fieldName = WidgetFactory.getFieldName(getAttributes());
			throw new IllegalArgumentException("field '" + fieldName
					+ "' already present");
		}
		if (getDocument() == null) {
			return null;
		}
		PDAcroFormField result = null;
		// Without a selector only the first page is used.
		PageSelector tempSelector = getPageSelector();
		if (tempSelector == null) {
			tempSelector = new StaticSinglePageSelector(0);
		}
		// Each selected page gets its own widget, and result keeps the field from the last page.
		// After the first page the factory-assigned name is stored in the attributes, so later
		// pages are created under that same name.
		for (Iterator<PDPage> it = tempSelector.getPages(getDocument()); it
				.hasNext();) {
			PDPage page = it.next();
			result = createField(page);
			if (WidgetFactory.getFieldName(getAttributes()) == null) {
				// we use the field name provided by the factory
				WidgetFactory.setFieldName(getAttributes(), result
						.getLocalName());
			}
		}
		// An empty page selection creates nothing and returns null.
		if (result == null) {
			return null;
		} else {
			return result.getLogicalRoot();
		}
	}

	protected PDAcroFormField createField(PDPage page) {
		// The attribute map from getAttributes is changed in place, so the type and flag entries
		// stay in it after this call.
		Map attributes = getAttributes();
		IAnnotationFactory factory = AnnotationOutlet.get()
				.lookupAnnotationFactory(PDWidgetAnnotation.CN_Subtype_Widget);
		// Only "Sig" and "Tx" are accepted. Signatures get zero flags plus the font defaults from
		// FontInfo, while text fields get the edit flag and no font settings. Factory creation
		// failures are rethrown as COSRuntimeException.
		if ("Sig".equals(getFieldType())) {
			attributes.put(PDAcroFormField.DK_FT, PDAcroFormField.CN_FT_Sig);
			AcroFormFieldFlags flags = new AcroFormFieldFlags(0);
			attributes.put(PDAcroFormField.DK_Ff, flags);
			try {
				PDAnnotation annot = factory.createAnnotation(page,
						repositionRect(page), attributes);
				PDAcroFormField acroFormField = ((PDWidgetAnnotation) annot)
						.getAcroFormField();
				getFontInfo().initField(acroFormField);
				return acroFormField;
			} catch (ObjectCreationException e) {
				throw new COSRuntimeException(e);
			}
		} else if ("Tx".equals(getFieldType())) {
			attributes.put(PDAcroFormField.DK_FT, PDAcroFormField.CN_FT_Tx);
			AcroFormFieldFlags flags = new AcroFormFieldFlags(0);
			flags.setEdit(true);
			attributes.put(PDAcroFormField.DK_Ff, flags);
			try {
				PDAnnotation annot = factory.createAnnotation(page,
						repositionRect(page), attributes);
				return ((PDWidgetAnnotation) annot).getAcroFormField();
			} catch (ObjectCreationException e) {
				throw new COSRuntimeException(e);
			}
		}
		throw new IllegalArgumentException("field type '" + getFieldType()
				+ "' not supported");
	}

	@Override
	public IFieldReference createInContext(PDDocument doc) {
		return new NewFieldReference(this, doc);
	}

	/**
	 * A missing position or size leaves the matching coordinates at 0.
	 */
	protected Rectangle2D createRect() {
		float x = 0, y = 0, w = 0, h = 0;
		Point2D tempPoint = getPosition();
		if (tempPoint != null) {
			x = (float) tempPoint.getX();
			y = (float) tempPoint.getY();
		}
		tempPoint = getSize();
		if (tempPoint != null) {
			w = (float) tempPoint.getX();
			h = (float) tempPoint.getY();
		}
		return new Rectangle2D.Float(x, y, w, h);
	}

	protected Rectangle2D createRectScaled() {
		float x = 0, y = 0, w = 0, h = 0;
		if (getPositionScaled() != null) {
			x = (float) getPositionScaled().getX();
			y = (float) getPositionScaled().getY();
		}
		if (getSizeScaled() != null) {
			w = (float) getSizeScaled().getX();
			h = (float) getSizeScaled().getY();
		}
		return new Rectangle2D.Float(x, y, w, h);
	}

	@Override
	public boolean equals(Object obj) {
		// Beyond the superclass test, two references are equal only if their page selectors and
		// scaled rectangles are equal.
		if (!super.equals(obj)) {
			return false;
		}
		if (obj instanceof NewFieldReference) {
			NewFieldReference otherRef = (NewFieldReference) obj;
			if (!LangTools.equals(getPageSelector(), otherRef
					.getPageSelector())) {
				return false;
			}
			if (!LangTools.equals(getRectScaled(), otherRef.getRectScaled())) {
				return false;
			}
			return true;
		}
		return false;
	}

	public String getFieldType() {
		return fieldType;
	}

	public FontInfo getFontInfo() {
		return fontInfo;
	}

	public EnumHAlign getHAlign() {
		return hAlign;
	}

	@Override
	public String getLabel() {
		if (isVisible()) {
			return Msg.getString("NewFieldReference.labelVisible"); //$NON-NLS-1$
		}
		return Msg.getString("NewFieldReference.labelInvisible"); //$NON-NLS-1$
	}

	public PageSelector getPageSelector() {
		return pageSelector;
	}

	public Rectangle2D getRect() {
		// A fresh rectangle on each call matters because repositionRect overwrites the one it
		// receives.
		return createRect();
	}

	public Rectangle2D getRectScaled() {
		// Built lazily on first access when no scaled setter has run.
		if (rectScaled == null) {
			rectScaled = createRectScaled();
		}
		return rectScaled;
	}

	public EnumVAlign getVAlign() {
		return vAlign;
	}

	public boolean isAdjustForRotate() {
		return adjustForRotate;
	}

	@Override
	public boolean isNew() {
		return true;
	}

	@Override
	public void refresh() {
		// The field and annotation are dropped after the superclass refresh.
		super.refresh();
		setField(null);
		setAnnotation(null);
	}

	/**
	 * Turns the unscaled rectangle into page coordinates by alignment. Offsets count from the
	 * media box's right or top edge for RIGHT or TOP and from its middle for CENTER. Example with
	 * a 612 x 792 media box at origin, x=10 and w=100: RIGHT gives x=612-10-100=502 and CENTER
	 * gives x=306-50+10=266. LEFT and BOTTOM keep x and y unchanged.
	 */
	protected Rectangle2D repositionRect(PDPage page) {
		Rectangle2D newRect = getRect();
		double x = newRect.getX();
		double y = newRect.getY();
		double w = newRect.getWidth();
		double h = newRect.getHeight();
		Rectangle2D mediaBox = page.getMediaBox().toRectangle();
		AffineTransform transform = null;
		if (isAdjustForRotate()) {
			transform = new AffineTransform();
			PDFGeometryTools.adjustTransform(transform, page);
			// The bounds of the transformed box serve as the media box, so alignment uses the
			// rotated width and height.
			mediaBox = transform.createTransformedShape(mediaBox).getBounds2D();
		}

		double urx = mediaBox.getMaxX();
		double ury = mediaBox.getMaxY();

		double www = mediaBox.getWidth();
		double hhh = mediaBox.getHeight();

		if (hAlign.equals(EnumHAlign.LEFT)) {
			// no delta x
		}
		if (hAlign.equals(EnumHAlign.RIGHT)) {
			x = urx - x - w;
		}
		if (hAlign.equals(EnumHAlign.CENTER)) {
			x = (www / 2) - (w / 2) + x;
		}

		if (vAlign.equals(EnumVAlign.BOTTOM)) {
			// no delta in y
		}
		if (vAlign.equals(EnumVAlign.TOP)) {
			y = ury - y - h;
		}
		if (vAlign.equals(EnumVAlign.CENTER)) {
			y = (hhh / 2) - (h / 2) + y;
		}
		if (transform != null) {
			try {
				AffineTransform inverse = transform.createInverse();
				// The two aligned corners are mapped back through the inverse;
				// setFrameFromDiagonal orders them, since rotation can swap minimum and maximum.
				double[] points = new double[] { x, y, x + w, y + h };
				inverse.transform(points, 0, points, 0, 2);
				newRect.setFrameFromDiagonal(points[0], points[1], points[2],
						points[3]);
			} catch (NoninvertibleTransformException e) {
				throw new UnreachableCodeError();
			}
		} else {
			newRect.setRect(x, y, w, h);
		}
		return newRect;
	}

	public void setAdjustForRotate(boolean adjustForRotate) {
		this.adjustForRotate = adjustForRotate;
	}

	public void setFieldType(String fieldType) {
		this.fieldType = fieldType;
	}

	public void setHAlign(EnumHAlign align) {
		hAlign = align;
	}

	public void setPageSelector(PageSelector pageSelector) {
		this.pageSelector = pageSelector;
	}

	@Override
	public void setPositionScaled(Point2D position) {
		super.setPositionScaled(position);
		rectScaled = createRectScaled();
	}

	public void setRectScaled(Rectangle2D rect) {
		setPositionScaled(new Point2D.Double(rect.getMinX(), rect.getMinY()));
		setSizeScaled(new Point2D.Double(rect.getWidth(), rect.getHeight()));
	}

	@Override
	public void setSizeScaled(Point2D size) {
		super.setSizeScaled(size);
		rectScaled = createRectScaled();
	}

	public void setVAlign(EnumVAlign align) {
		vAlign = align;
	}

}
