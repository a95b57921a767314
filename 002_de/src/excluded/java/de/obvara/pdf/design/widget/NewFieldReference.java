/*
 * Describes a form field that does not yet exist in a PDF document and creates it on demand as
 * widget annotations. The field type, a scaled rectangle and a page selector are held here.
 * createField walks the selected pages, builds one widget per page through the widget annotation
 * factory, and returns the logical root of the resulting field. The scaled rectangle is cached and
 * rebuilt whenever the scaled position or size changes, and the layout turns this reference and a
 * page into the final widget rectangle.
 */
package de.obvara.pdf.design.widget;

import de.obvara.pdf.app.annotation.AnnotationOutlet;
import de.obvara.pdf.app.annotation.IAnnotationFactory;
import de.obvara.pdf.app.annotation.widget.WidgetFactory;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSRuntimeException;
import de.obvara.pdf.design.tools.PageSelector;
import de.obvara.pdf.design.tools.StaticSinglePageSelector;
import de.obvara.pdf.pd.AcroFormFieldFlags;
import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDPage;
import de.obvara.pdf.pd.PDWidgetAnnotation;
import de.obvara.tools.enumeration.common.EnumHAlign;
import de.obvara.tools.enumeration.common.EnumVAlign;
import de.obvara.tools.lang.LangTools;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;
import java.util.Map;

public class NewFieldReference extends CommonFieldReference {
	private static IMessageBundle Msg = PACKAGE.Messages;

	@Deprecated
	public static final String ATTR_FONT_DEDICATED = "dedicated";

	/**
	 * Filled with a default by getLayout when unset; the copy constructor leaves it null, so a
	 * copy gets a fresh default layout on first use.
	 */
	private IFieldLayout layout;

	/**
	 * Cache of the scaled position and size as one rectangle. It is kept in step by
	 * setPositionScaled and setSizeScaled, and filled on first read by getRectScaled.
	 */
	private Rectangle2D rectScaled;

	/**
	 * The alignment fields and this flag are only stored and copied in this class; nothing here
	 * reads them.
	 */
	private boolean adjustForRotate = false;

	private EnumHAlign hAlign = EnumHAlign.LEFT;

	private EnumVAlign vAlign = EnumVAlign.BOTTOM;

	private PageSelector pageSelector;

	private String fieldType;

	/**
	 * Copy for another document; the scaled rectangle object is shared, not cloned, and the layout
	 * is not carried over.
	 */
	protected NewFieldReference(NewFieldReference ref, PDDocument targetDocument) {
		super(ref, targetDocument);
		this.rectScaled = ref.rectScaled;
		this.adjustForRotate = ref.adjustForRotate;
		this.pageSelector = ref.pageSelector;
		this.fieldType = ref.fieldType;
		this.vAlign = ref.vAlign;
		this.hAlign = ref.hAlign;
	}

	/**
	 * The receiver has an empty rectangle on the first page. It is created
	 * not {@link #isVisible()}.
	 * 
	 * @param document
	 *            The document in which the new reference will live.
	 */
	public NewFieldReference(PDDocument document, String fieldType) {
		this(document, fieldType, new Rectangle2D.Float(0, 0, 0, 0), 0);
		setVisible(false);
	}

	public NewFieldReference(PDDocument document, String fieldType,
			Rectangle2D rect, int pageIndex) {
		// The rectangle must not be null, since setRectScaled reads its bounds directly; the page
		// index becomes a selector for that single page.
		super(document);
		setFieldType(fieldType);
		setRectScaled(rect);
		setPageSelector(new StaticSinglePageSelector(pageIndex));
	}

	@Override
	protected PDAcroFormField createField() {
		// If detectField already finds a field, creation is refused rather than adding a second
		// one.
		if (detectField() != null) {
			String name = WidgetFactory.getFieldName(getAttributes());
			throw new IllegalArgumentException("field '" + name
					+ "' already present");
		}
		if (getDocument() == null) {
			return null;
		}
		PDAcroFormField field = null;
		PageSelector selector = getPageSelector();
		if (selector == null) {
			selector = new StaticSinglePageSelector(0);
		}
		// Each selected page gets its own widget; after the loop, field refers to the one made for
		// the last page.
		Iterator it = selector.getPages(getDocument());
		while (it.hasNext()) {
			PDPage page = (PDPage) it.next();
			field = createField(page);
			// unless already set, tie the field name to the first widget's
			// field name
			if (WidgetFactory.getFieldName(getAttributes()) == null) {
				WidgetFactory.setFieldName(getAttributes(), field.getLocalName());
			}
		}
		// An empty page iteration leaves field null, which is passed on as null.
		if (field == null) {
			return null;
		}
		return field.getLogicalRoot();
	}

	protected PDAcroFormField createField(PDPage page) {
		COSName ft;
		int ff = 0;
		// Only the signature and text field types are handled; any other value, including null,
		// ends in IllegalArgumentException.
		if ("Sig".equals(getFieldType())) {
			ft = PDAcroFormField.CN_FT_Sig;
		} else if ("Tx".equals(getFieldType())) {
			ft = PDAcroFormField.CN_FT_Tx;
			// field flag bit 19
			ff |= 262144;
		} else {
			throw new IllegalArgumentException("field type '" + getFieldType()
					+ "' not supported");
		}

		// The type and flags are written into the reference's own attribute map, so they remain
		// there after this call and are reused for every further page.
		Map attrs = getAttributes();
		IAnnotationFactory factory = AnnotationOutlet.get()
				.lookupAnnotationFactory(
						PDWidgetAnnotation.CN_Subtype_Widget);

		attrs.put(PDAcroFormField.DK_FT, ft);
		AcroFormFieldFlags ffObject = new AcroFormFieldFlags(ff);
		attrs.put(PDAcroFormField.DK_Ff, ffObject);
		try {
			PDWidgetAnnotation annotation = (PDWidgetAnnotation) factory
					.createAnnotation(page, repositionRect(page), attrs);
			return annotation.getAcroFormField();
		} catch (ObjectCreationException e) {
			throw new COSRuntimeException(e);
		}
	}

	@Override
	public IFieldReference createInContext(PDDocument targetDocument) {
		if (targetDocument == getDocument()) {
			return this;
		}
		return new NewFieldReference(this, targetDocument);
	}

	/**
	 * Built anew on each call from the unscaled position and size, with a missing point or size
	 * counting as zeros. For example, position (10, 20) with no size gives the rectangle 10, 20,
	 * 0, 0.
	 */
	protected Rectangle2D createRect() {
		float x = 0;
		float y = 0;
		float width = 0;
		float height = 0;
		Point2D point = getPosition();
		if (point != null) {
			x = (float) point.getX();
			y = (float) point.getY();
		}
		Point2D size = getSize();
		if (size != null) {
			width = (float) size.getX();
			height = (float) size.getY();
		}
		return new Rectangle2D.Float(x, y, width, height);
	}

	/**
	 * Follows the same rule as createRect, but uses the scaled values, which getRectScaled and the
	 * scaled setters then cache.
	 */
	protected Rectangle2D createRectScaled() {
		float x = 0;
		float y = 0;
		float width = 0;
		float height = 0;
		if (getPositionScaled() != null) {
			x = (float) getPositionScaled().getX();
			y = (float) getPositionScaled().getY();
		}
		if (getSizeScaled() != null) {
			width = (float) getSizeScaled().getX();
			height = (float) getSizeScaled().getY();
		}
		return new Rectangle2D.Float(x, y, width, height);
	}

	@Override
	public boolean equals(Object obj) {
		// Equality adds only the page selector and the scaled rectangle to the superclass check;
		// field type, alignment and the rotation flag are not compared.
		if (!super.equals(obj)) {
			return false;
		}
		if (obj instanceof NewFieldReference) {
			NewFieldReference other = (NewFieldReference) obj;
			if (!LangTools.equals(getPageSelector(), other.getPageSelector())) {
				return false;
			}
			if (!LangTools.equals(getRectScaled(), other.getRectScaled())) {
				return false;
			}
			return true;
		} else {
			return false;
		}
	}

	public String getFieldType() {
		return fieldType;
	}

	public EnumHAlign getHAlign() {
		return hAlign;
	}

	@Override
	public String getLabel() {
		if (isVisible()) {
			return Msg.getString("NewFieldReference.labelVisible");
		}
		return Msg.getString("NewFieldReference.labelInvisible");
	}

	/**
	 * Return a layout instance to be used for layouting the composed
	 * {@link PDWidgetAnnotation}.
	 * 
	 * @return A layout instance
	 */
	public IFieldLayout getLayout() {
		if (layout == null) {
			layout = new DefaultFieldLayout();
		}
		return layout;
	}

	public PageSelector getPageSelector() {
		return pageSelector;
	}

	public Rectangle2D getRect() {
		return createRect();
	}

	public Rectangle2D getRectScaled() {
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
		// After the superclass refresh, the field and widget held from an earlier creation are
		// dropped.
		super.refresh();
		setField(null);
		setAnnotation(null);
	}

	/**
	 * Return the rectangle of the composed {@link PDWidgetAnnotation} on
	 * page, as computed by the layout.
	 * 
	 * @param page
	 *            The page the field will live on
	 * @return The rectangle for the widget
	 */
	protected Rectangle2D repositionRect(PDPage page) {
		return getLayout().layout(this, page);
	}

	public void setAdjustForRotate(boolean adjustForRotate) {
		this.adjustForRotate = adjustForRotate;
	}

	public void setFieldType(String type) {
		this.fieldType = type;
	}

	public void setHAlign(EnumHAlign halign) {
		this.hAlign = halign;
	}

	public void setLayout(IFieldLayout layout) {
		this.layout = layout;
	}

	public void setPageSelector(PageSelector selector) {
		this.pageSelector = selector;
	}

	@Override
	public void setPositionScaled(Point2D position) {
		super.setPositionScaled(position);
		rectScaled = createRectScaled();
	}

	public void setRectScaled(Rectangle2D r) {
		// Position and size are set one after the other. The cached rectangle is therefore rebuilt
		// twice, and between the two calls it pairs the new origin with the old size.
		setPositionScaled(new Point2D.Double(r.getMinX(), r.getMinY()));
		setSizeScaled(new Point2D.Double(r.getWidth(), r.getHeight()));
	}

	@Override
	public void setSizeScaled(Point2D size) {
		super.setSizeScaled(size);
		rectScaled = createRectScaled();
	}

	public void setVAlign(EnumVAlign valign) {
		this.vAlign = valign;
	}
}
