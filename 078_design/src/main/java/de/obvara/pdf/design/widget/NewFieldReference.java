/*
 * Deprecated reference to a form field that does not exist yet. It holds the field type, a scaled
 * rectangle, the alignments, font info and a page selector, and createField turns them into one
 * widget field per selected page. repositionRect derives the rectangle again for each page,
 * aligning it against the crop box and, optionally, against the rotated page space. The scaled
 * position and size setters keep the cached rectScaled in step. A copy made for another document
 * shares these settings, and refresh drops any field and annotation already created.
 */
package de.obvara.pdf.design.widget;

import de.obvara.pdf.app.annotation.AnnotationOutlet;
import de.obvara.pdf.app.annotation.IAnnotationFactory;
import de.obvara.pdf.app.annotation.widget.WidgetFactory;
import de.obvara.pdf.app.appearance.common.FontInfo;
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
import de.obvara.tools.enumeration.common.EnumAlignment;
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

@Deprecated
public class NewFieldReference extends CommonFieldReference {
	static private IMessageBundle Msg = PACKAGE.Messages;

	private FontInfo fontInfo;

	private PageSelector pageSelector;

	private String fieldType;

	/**
	 * Cached rectangle built from the scaled position and size; the scaled setters rebuild it, and
	 * getRectScaled rebuilds it lazily when it is null.
	 */
	private Rectangle2D rectScaled;

	/**
	 * When true, alignment is computed in the page space returned by
	 * PDFGeometryTools.createPageSpace, and the result is mapped back through its inverse.
	 */
	private boolean adjustForRotate = false;

	/**
	 * START keeps x and y as offsets from the lower left, END measures them from the upper right
	 * edge, and CENTER adds them to the centred position.
	 */
	private EnumAlignment hAlign = EnumAlignment.START;

	private EnumAlignment vAlign = EnumAlignment.START;

	/**
	 * Settings are copied by reference, so the font info, the rectangle and the page selector
	 * objects are shared with the source reference.
	 */
	protected NewFieldReference(NewFieldReference ref, PDDocument doc) {
		super(ref, doc);
		this.fontInfo = ref.fontInfo;
		this.adjustForRotate = ref.adjustForRotate;
		this.rectScaled = ref.rectScaled;
		this.pageSelector = ref.pageSelector;
		this.fieldType = ref.fieldType;
		this.vAlign = ref.vAlign;
		this.hAlign = ref.hAlign;
	}

	public NewFieldReference(PDDocument doc, String fieldType) {
		this(doc, fieldType, new Rectangle2D.Float(0, 0, 0, 0), 0);
		// invisible. position is on page 0 - not so good
		//
		setVisible(false);
	}

	/**
	 * 
	 * @param doc
	 * @param fieldType
	 * @param rect
	 * @param pageIndex
	 */
	public NewFieldReference(PDDocument doc, String fieldType, Rectangle2D rect,
			int pageIndex) {
		super(doc);
		this.fontInfo = new FontInfo();
		setFieldType(fieldType);
		setRectScaled(rect);
		setPageSelector(new StaticSinglePageSelector(pageIndex));
	}

	@Override
	protected PDAcroFormField createField() {
		// A field already found under the stored name is an error, so this method never creates a
		// second field with that name.
		if (detectField() != null) {
			String fieldName = WidgetFactory.getFieldName(getAttributes());
			throw new IllegalArgumentException("field '" //$NON-NLS-1$
					+ fieldName + "' already present"); //$NON-NLS-1$
		}
		if (getDocument() == null) {
			return null;
		}
		// one field is created per selected page; the last one is returned
		PDAcroFormField result = null;
		PageSelector pageSelector = getPageSelector();
		// Without a selector, the field goes on the page with index 0.
		if (pageSelector == null) {
			pageSelector = new StaticSinglePageSelector(0);
		}
		for (Iterator it = pageSelector.getPages(getDocument()); it.hasNext();) {
			PDPage page = (PDPage) it.next();
			// The attributes map is shared, so the name stored after the first page stays in the
			// attributes passed for every later page.
			result = createField(page);
			if (WidgetFactory.getFieldName(getAttributes()) == null) {
				// this stores the name of the first created field
				//
				WidgetFactory.setFieldName(getAttributes(), result
						.getLocalName());
			}
		}
		// An empty page selection creates nothing and gives null; otherwise the logical root of
		// the last created field is returned.
		if (result == null) {
			return null;
		}
		return result.getLogicalRoot();
	}

	protected PDAcroFormField createField(PDPage page) {
		Map attributes = getAttributes();
		IAnnotationFactory factory = AnnotationOutlet.get()
				.lookupAnnotationFactory(PDWidgetAnnotation.CN_Subtype_Widget);
		// Only Sig and Tx are supported. Each writes FT and Ff into the shared attributes before
		// calling the widget factory, so these entries stay in the map afterwards; Sig clears all
		// flags and applies the font info, while Tx sets the edit flag.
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
				// Creation failures are rethrown unchecked as COSRuntimeException.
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
		} else {
			throw new IllegalArgumentException("field type '" + getFieldType() //$NON-NLS-1$
					+ "' not supported"); //$NON-NLS-1$
		}
	}

	@Override
	public IFieldReference createInContext(PDDocument doc) {
		// The same document returns this; any other document gets a copy made by the copy
		// constructor, with the settings shared.
		if (doc == getDocument()) {
			return this;
		}
		return new NewFieldReference(this, doc);
	}

	/**
	 * Builds the unscaled rectangle from the position and size; a null position or size leaves its
	 * part at zero.
	 */
	protected Rectangle2D createRect() {
		float x = 0;
		float y = 0;
		float w = 0;
		float h = 0;
		{
			Point2D tempPoint = getPosition();
			if (tempPoint != null) {
				x = (float) tempPoint.getX();
				y = (float) tempPoint.getY();
			}
		}
		{
			Point2D tempPoint = getSize();
			if (tempPoint != null) {
				w = (float) tempPoint.getX();
				h = (float) tempPoint.getY();
			}
		}
		return new Rectangle2D.Float(x, y, w, h);
	}

	/**
	 * Same as createRect, but from the scaled position and size, which feed the rectScaled cache.
	 */
	protected Rectangle2D createRectScaled() {
		float x = 0;
		float y = 0;
		float w = 0;
		float h = 0;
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
		// Beyond the base comparison, the page selector and the scaled rectangle must also match.
		if (!super.equals(obj)) {
			return false;
		}
		if (obj instanceof NewFieldReference) {
			NewFieldReference otherRef = (NewFieldReference) obj;
			if (!LangTools.equals(getPageSelector(), otherRef.getPageSelector())) {
				return false;
			}
			return LangTools.equals(getRectScaled(), otherRef.getRectScaled());
		} else {
			return false;
		}
	}

	public String getFieldType() {
		return fieldType;
	}

	public FontInfo getFontInfo() {
		return fontInfo;
	}

	public EnumAlignment getHAlign() {
		return hAlign;
	}

	@Override
	public String getLabel() {
		if (isVisible()) {
			return Msg.getString("NewFieldReference.labelVisible", //$NON-NLS-1$
					new Object[] {});
		}
		return Msg.getString("NewFieldReference.labelInvisible", //$NON-NLS-1$
				new Object[] {});
	}

	public PageSelector getPageSelector() {
		return pageSelector;
	}

	/**
	 * A new rectangle is built on each call, so repositionRect can change it without touching any
	 * stored state.
	 */
	public Rectangle2D getRect() {
		return createRect();
	}

	public Rectangle2D getRectScaled() {
		if (rectScaled == null) {
			rectScaled = createRectScaled();
		}
		return rectScaled;
	}

	public EnumAlignment getVAlign() {
		return vAlign;
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}

	public boolean isAdjustForRotate() {
		return adjustForRotate;
	}

	public boolean isNew() {
		return true;
	}

	@Override
	/*
	 * Requires a De-Serialize process because the references to the document
	 * target are no more valid.
	 */
	public void refresh() {
		super.refresh();
		// no annotation/field has been created so far. Just invalidate it.
		setField(null);
		setAnnotation(null);
	}

	/**
	 * Works on the unscaled rectangle, not on rectScaled. Example: with crop box 0,0,600,800 and
	 * rect x=10, y=20, w=100, h=30, END gives x = 600-10-100 = 490 and y = 800-20-30 = 750, while
	 * CENTER gives x = 300-50+10 = 260 and y = 400-15+20 = 405.
	 */
	protected Rectangle2D repositionRect(PDPage page) {
		Rectangle2D newRect = getRect();
		double x = newRect.getX();
		double y = newRect.getY();
		double w = newRect.getWidth();
		double h = newRect.getHeight();
		Rectangle2D pageRect = page.getCropBox().toRectangle();
		AffineTransform transform = null;
		if (isAdjustForRotate()) {
			transform = PDFGeometryTools.createPageSpace(page);
			// The crop box is mapped into that page space, so the edges used below are those of
			// the transformed page.
			pageRect = transform.createTransformedShape(pageRect).getBounds2D();
		}
		double urx = pageRect.getMaxX();
		double ury = pageRect.getMaxY();
		double www = pageRect.getWidth();
		double hhh = pageRect.getHeight();

		// x,y are already relative to Lower Left.
		if (hAlign.equals(EnumAlignment.START)) {
			// nothing
		}
		if (hAlign.equals(EnumAlignment.END)) {
			x = urx - x - w;
		}
		if (hAlign.equals(EnumAlignment.CENTER)) {
			x = www / 2 - w / 2 + x;
		}
		if (vAlign.equals(EnumAlignment.START)) {
			// nothing
		}
		if (vAlign.equals(EnumAlignment.END)) {
			y = ury - y - h;
		}
		if (vAlign.equals(EnumAlignment.CENTER)) {
			y = hhh / 2 - h / 2 + y;
		}
		// The two aligned corners are mapped back through the inverse transform, and
		// setFrameFromDiagonal orders them, because rotation can swap which corner is the lower
		// left.
		if (transform != null) {
			try {
				AffineTransform inverse = transform.createInverse();
				double[] points = new double[] { x, y, x + w, y + h };
				inverse.transform(points, 0, points, 0, 2);
				newRect.setFrameFromDiagonal(points[0], points[1], points[2],
						points[3]);
			} catch (NoninvertibleTransformException e) {
				// The page space transform is treated as always invertible, so a failure is
				// reported as unreachable.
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

	public void setHAlign(EnumAlignment align) {
		this.hAlign = align;
	}

	public void setPageSelector(PageSelector pageSelector) {
		this.pageSelector = pageSelector;
	}

	@Override
	public void setPositionScaled(Point2D position) {
		super.setPositionScaled(position);
		// Keeps the cached rectScaled in step with the new position.
		rectScaled = createRectScaled();
	}

	public void setRectScaled(Rectangle2D rect) {
		// The position setter rebuilds rectScaled using whatever size was set before, and the
		// cache only matches rect once the size setter has run.
		setPositionScaled(new Point2D.Double(rect.getMinX(), rect.getMinY()));
		setSizeScaled(new Point2D.Double(rect.getWidth(), rect.getHeight()));
	}

	@Override
	public void setSizeScaled(Point2D size) {
		super.setSizeScaled(size);
		rectScaled = createRectScaled();
	}

	public void setVAlign(EnumAlignment align) {
		this.vAlign = align;
	}
}
