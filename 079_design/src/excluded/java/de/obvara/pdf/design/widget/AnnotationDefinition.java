/*
 * Builds one PDF annotation per selected page from an argument set that belongs to a field
 * definition. The constructor reads the rotation adjustment, position, size and page selection
 * from the arguments. createAnnotations picks a widget factory, or an ink markup factory when
 * detached, and walks the selector's pages, defaulting to the first page. For each page it creates
 * the annotation with an aligned rectangle and attaches a shape-based appearance when "shapes" are
 * configured. Position and size are stored in the configured distance unit and are converted to
 * points only when the rectangle is built.
 */
package de.obvara.pdf.design.widget;

import de.obvara.pdf.app.annotation.AnnotationOutlet;
import de.obvara.pdf.app.annotation.IAnnotationFactory;
import de.obvara.pdf.app.appearance.AppearanceCreatorTools;
import de.obvara.pdf.app.appearance.IAppearanceCreator;
import de.obvara.pdf.app.page.PageSelector;
import de.obvara.pdf.app.page.PageTools;
import de.obvara.pdf.app.page.StaticSinglePageSelector;
import de.obvara.pdf.design.shape.Shape;
import de.obvara.pdf.design.shape.ShapeAppearanceCreator;
import de.obvara.pdf.pd.AcroFormFieldFlags;
import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDMarkupAnnotation;
import de.obvara.pdf.pd.PDPage;
import de.obvara.pdf.pd.PDWidgetAnnotation;
import de.obvara.pdf.tools.kernel.PDFGeometryTools;
import de.obvara.tools.enumeration.common.EnumDistanceUnit;
import de.obvara.tools.enumeration.common.EnumHAlign;
import de.obvara.tools.enumeration.common.EnumVAlign;
import de.obvara.tools.exception.UnreachableCodeError;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.string.StringTools;

import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AnnotationDefinition {
	/**
	 * Argument key read by initFromArgs; when the key is absent the value defaults to true.
	 */
	public static final String ARG_ADJUSTFORROTATE = "adjustForRotate";

	private final CommonFieldDefinition fieldDefinition;

	private final IArgs args;

	private boolean adjustForRotate = true;

	/**
	 * Horizontal and vertical alignment are set only through their setters; initFromArgs does not
	 * read them from the arguments.
	 */
	private EnumHAlign hAlign = EnumHAlign.LEFT;

	private EnumVAlign vAlign = EnumVAlign.BOTTOM;

	/**
	 * Position and size are held in distanceUnit, not in points; a null value counts as zero in
	 * createRect.
	 */
	private Point2D positionScaled;

	private Point2D sizeScaled;

	/**
	 * Written only through setFieldName, which also copies the value into args so that later
	 * attribute maps include it.
	 */
	private String fieldName;

	private EnumDistanceUnit distanceUnit = EnumDistanceUnit.POINT;

	/**
	 * When null, createAnnotations falls back to the page with index 0.
	 */
	private PageSelector pageSelector;

	/**
	 * When set, an ink markup factory replaces the widget factory, and no field name is passed to
	 * the factory or taken back from the result.
	 */
	private boolean detached;

	protected AnnotationDefinition(CommonFieldDefinition fieldDefinition,
			IArgs args) {
		super();
		this.fieldDefinition = fieldDefinition;
		this.args = args;
		// Runs after args is assigned, because every value is read from it.
		initFromArgs();
	}

	/**
	 * Only the field types "Sig" and "Tx" are accepted; any other type, including null, raises
	 * IllegalArgumentException. The factory receives the page, the aligned rectangle and the full
	 * attribute map, which includes the type and flags.
	 */
	protected PDAnnotation createAnnotation(IAnnotationFactory factory,
			PDPage page) throws ObjectCreationException {
		// store all values directly as attributes. The annotation factory is
		// responsible to transform them into a meaningful result.
		Map attributes = createAnnotationAttributes();
		if ("Sig".equals(getFieldDefinition().getFieldType())) {
			attributes.put(PDAcroFormField.DK_FT, PDAcroFormField.CN_FT_Sig);
			//  mandatory flags values for a valid signature field
			AcroFormFieldFlags flags = new AcroFormFieldFlags(0);
			attributes.put(PDAcroFormField.DK_Ff, flags);
			return factory.createAnnotation(page, createRect(page), attributes);
		} else if ("Tx".equals(getFieldDefinition()
				.getFieldType())) {
			attributes.put(PDAcroFormField.DK_FT, PDAcroFormField.CN_FT_Tx);
			//  mandatory flags values for a valid text field
			AcroFormFieldFlags flags = new AcroFormFieldFlags(0);
			// Text fields start from zero flags with only the edit flag set.
			flags.setEdit(true);
			attributes.put(PDAcroFormField.DK_Ff, flags);
			return factory.createAnnotation(page, createRect(page), attributes);
		} else {
			throw new IllegalArgumentException("field type '"
					+ getFieldDefinition().getFieldType() + "' not supported");
		}
	}

	protected Map createAnnotationAttributes() {
		// Every argument is passed through to the factory as an attribute, so keys unknown here
		// still reach it.
		Map attrs = ArgTools.toMap(getArgs());
		if (!isDetached()) {
			attrs.put("fieldName", getFieldName());
		}
		return attrs;
	}

	protected IAnnotationFactory createAnnotationFactory() {
		if (isDetached()) {
			return AnnotationOutlet.get().lookupAnnotationFactory(
					PDMarkupAnnotation.CN_Subtype_Ink);
		}
		return AnnotationOutlet.get().lookupAnnotationFactory(
				PDWidgetAnnotation.CN_Subtype_Widget);
	}

	/**
	 * The appearance creator is built once and shared by all pages. Only the annotation for the
	 * last page is returned, and the result is null when the selector yields no pages.
	 */
	protected PDAnnotation createAnnotations() throws ObjectCreationException {
		IAppearanceCreator appearanceCreator = createAppearanceCreator();
		IAnnotationFactory factory = createAnnotationFactory();
		PageSelector tempSelector = getPageSelector();
		if (tempSelector == null) {
			tempSelector = new StaticSinglePageSelector(0);
		}
		Iterator<PDPage> it = tempSelector.getPages(getFieldDefinition()
				.getDocument());
		PDAnnotation result = null;
		while (it.hasNext()) {
			PDPage page = it.next();
			result = createAnnotation(factory, page);
			AppearanceCreatorTools.createAppearance(result, appearanceCreator);
			// The cast holds because a non-detached definition always uses the widget factory.
			// Once the name of the first created field is stored, the condition is false on later
			// pages, so their attributes carry that name.
			if (!isDetached() && StringTools.isEmpty(getFieldName())) {
				PDAcroFormField field = ((PDWidgetAnnotation) result)
						.getAcroFormField();
				setFieldName(field.getLocalName());
			}
		}
		return result;
	}

	protected IAppearanceCreator createAppearanceCreator() {
		// Only the presence of "shapes" is checked; without it the result is null and no shape
		// appearance is built.
		IArgs argsShapes = ArgTools.getArgs(getArgs(), "shapes",
				null);
		if (argsShapes != null) {
			return createAppearanceCreatorFromShapes();
		}
		return null;
	}

	protected IAppearanceCreator createAppearanceCreatorFromShapes() {
		ShapeAppearanceCreator creator = new ShapeAppearanceCreator();
		creator.setShapes(getShapes());
		creator.setEmbedFonts(getFieldDefinition().isEmbedFonts());
		return creator;
	}

	/**
	 * Returns the rectangle in points, with no alignment or rotation applied; a missing position
	 * or size leaves those values at 0.
	 */
	protected Rectangle2D createRect() {
		float x = 0.0f;
		float y = 0.0f;
		float w = 0.0f;
		float h = 0.0f;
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

	/**
	 * The coordinates of the rect refer to the media box of the document is not
	 * rotated (rotate=0). When adjusting for rotation, the rectangle is
	 * interpreted in relation to the displayed media box and transformed
	 * accordingly.
	 */
	protected Rectangle2D createRect(PDPage page) {
		// x and y start as offsets measured from the edge chosen by the alignment; they become
		// absolute coordinates only below.
		Rectangle2D newRect = createRect();
		double x = newRect.getX();
		double y = newRect.getY();
		double w = newRect.getWidth();
		double h = newRect.getHeight();
		Rectangle2D mediaBox = page.getMediaBox().toRectangle();
		AffineTransform transform = null;
		if (isAdjustForRotate()) {
			transform = new AffineTransform();
			// The media box is mapped into its displayed orientation, so alignment is measured
			// against the page as a viewer shows it.
			PDFGeometryTools.adjustTransform(transform, page);
			mediaBox = transform.createTransformedShape(mediaBox).getBounds2D();
		}
		double urx = mediaBox.getMaxX();
		double ury = mediaBox.getMaxY();
		double mediaWidth = mediaBox.getWidth();
		double mediaHeight = mediaBox.getHeight();
		if (hAlign.equals(EnumHAlign.LEFT)) {
			// noop
		}
		if (hAlign.equals(EnumHAlign.RIGHT)) {
			// With RIGHT, x is the gap between the box's right side and the media box's right
			// edge: urx 612, x 20 and w 100 give 492.
			x = urx - x - w;
		}
		if (hAlign.equals(EnumHAlign.CENTER)) {
			// With CENTER, x shifts the box from the centre: width 612, w 100 and x 0 give 256.
			x = (mediaWidth / 2) - (w / 2) + x;
		}
		if (vAlign.equals(EnumVAlign.BOTTOM)) {
			// noop
		}
		if (vAlign.equals(EnumVAlign.TOP)) {
			// With TOP, y is the gap below the top edge: ury 792, y 30 and h 50 give 712.
			y = ury - y - h;
		}
		if (vAlign.equals(EnumVAlign.CENTER)) {
			y = (mediaHeight / 2) - (h / 2) + y;
		}
		if (transform != null) {
			try {
				// The aligned corners are mapped back into unrotated media box coordinates.
				// setFrameFromDiagonal then normalises them, because a rotation can swap which
				// corner is the minimum.
				transform = transform.createInverse();
				double[] points = new double[] { x, y, x + w, y + h };
				transform.transform(points, 0, points, 0, 2);
				newRect.setFrameFromDiagonal(points[0], points[1], points[2],
						points[3]);
			} catch (NoninvertibleTransformException e) {
				// A failed inversion is treated as impossible and raised as an error instead of
				// being reported to the caller.
				throw new UnreachableCodeError();
			}
		} else {
			newRect.setRect(x, y, w, h);
		}
		return newRect;
	}

	public IArgs getArgs() {
		return args;
	}

	public EnumDistanceUnit getDistanceUnit() {
		return distanceUnit;
	}

	public CommonFieldDefinition getFieldDefinition() {
		return fieldDefinition;
	}

	public String getFieldName() {
		return fieldName;
	}

	public EnumHAlign gethAlign() {
		return hAlign;
	}

	public PageSelector getPageSelector() {
		return pageSelector;
	}

	/**
	 * the absolute position of the annotations box may be expressed acc to a
	 * {@link EnumDistanceUnit}
	 */
	public Point2D getPosition() {
		// In POINT units the stored object itself is returned; for any other unit, each coordinate
		// is converted separately into a new point.
		if (positionScaled != null) {
			if (EnumDistanceUnit.POINT == getDistanceUnit()) {
				return positionScaled;
			}
			double tmpX = getDistanceUnit().convertTo(EnumDistanceUnit.POINT,
					positionScaled.getX());
			double tmpY = getDistanceUnit().convertTo(EnumDistanceUnit.POINT,
					positionScaled.getY());
			return new Point2D.Double(tmpX, tmpY);
		}
		return null;
	}

	public Point2D getPositionScaled() {
		return positionScaled;
	}

	protected List<Shape> getShapes() {
		// The template evaluator expands the arguments in place before the shapes are read. The
		// method is reached only after createAppearanceCreator has found a "shapes" entry.
		ArgTools.expandDeep(getArgs(), getFieldDefinition()
				.getTemplateEvaluator());
		List<Shape> shapes = new ArrayList<Shape>();
		IArgs argsShapes = ArgTools.getArgs(getArgs(),
				"shapes", null);
		// Each binding's value becomes one Shape, in the order the bindings are iterated.
		for (IArgs.IBinding binding : argsShapes) {
			shapes.add(Shape.create(ArgTools.toArgs(binding.getValue())));
		}
		return shapes;
	}

	public Point2D getSize() {
		// Converts the size in the same way as getPosition: the stored object is returned for
		// POINT, and a converted copy is returned otherwise.
		if (sizeScaled != null) {
			if (EnumDistanceUnit.POINT == getDistanceUnit()) {
				return sizeScaled;
			}
			double tmpX = getDistanceUnit().convertTo(EnumDistanceUnit.POINT,
					sizeScaled.getX());
			double tmpY = getDistanceUnit().convertTo(EnumDistanceUnit.POINT,
					sizeScaled.getY());
			return new Point2D.Double(tmpX, tmpY);
		}
		return null;
	}
	
	public Point2D getSizeScaled() {
		return sizeScaled;
	}

	public EnumVAlign getvAlign() {
		return vAlign;
	}

	private void initFromArgs() {
		// Absent position, size and page range leave null, which later means origin, zero size and
		// the first page.
		setAdjustForRotate(ArgTools.getBoolean(getArgs(), ARG_ADJUSTFORROTATE,
				true));
		setPositionScaled(ArgTools.getPointStrict(getArgs(),
				"position", null));
		setSizeScaled(ArgTools.getPointStrict(getArgs(),
				"size", null));
		setPageSelector(PageTools.getPageSelector(getArgs(), null));
	}

	public boolean isAdjustForRotate() {
		return adjustForRotate;
	}

	public boolean isDetached() {
		return detached;
	}

	public void setAdjustForRotate(boolean adjustForRotate) {
		this.adjustForRotate = adjustForRotate;
	}

	public void setDetached(boolean detached) {
		this.detached = detached;
	}

	public void setDistanceUnit(EnumDistanceUnit distanceUnit) {
		this.distanceUnit = distanceUnit;
	}

	public void setFieldName(String fieldName) {
		// The name is also written into args, because createAnnotationAttributes builds the
		// factory's attributes from them.
		getArgs().put("fieldName", fieldName);
		this.fieldName = fieldName;
	}

	public void sethAlign(EnumHAlign hAlign) {
		this.hAlign = hAlign;
	}

	public void setPageSelector(PageSelector pageSelector) {
		this.pageSelector = pageSelector;
	}

	public void setPositionScaled(Point2D positionScaled) {
		this.positionScaled = positionScaled;
	}

	public void setSizeScaled(Point2D sizeScaled) {
		this.sizeScaled = sizeScaled;
	}

	public void setvAlign(EnumVAlign vAlign) {
		this.vAlign = vAlign;
	}
}
