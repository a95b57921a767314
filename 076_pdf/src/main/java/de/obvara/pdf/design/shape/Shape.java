package de.obvara.pdf.design.shape;

import de.obvara.pdf.cds.CDSMatrix;
import de.obvara.pdf.content.common.CSCreator;
import de.obvara.pdf.design.shape.sample.Path;
import de.obvara.pdf.design.shape.sample.Samples;
import de.obvara.pdf.tools.kernel.PDFColorTools;
import de.obvara.tools.enumeration.common.IResize;
import de.obvara.tools.enumeration.common.PointAlignment;
import de.obvara.tools.enumeration.common.RectAlignment;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.geometry.Dimension2D_Double;
import de.obvara.tools.geometry.PointSpec;
import de.obvara.tools.string.StringTools;

import java.awt.geom.Dimension2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * In PDFDocumentDesign, a basic 2D shape object.
 * 
 * 
 */
public abstract class Shape {
	public final static String ARG_STROKE_JOIN = "strokeJoin";

	public final static String ARG_STROKE_CAP = "strokeCap";

	public final static String ARG_STROKE_WIDTH = "strokeWidth";

	public final static String ARG_MOVE_ORIGIN_TO_MIN = "moveOriginToMin";

	public final static String ARG_NON_STROKE_COLOR = "nonStrokeColor";

	public final static String ARG_STROKE_COLOR = "strokeColor";

	public final static String ARG_ANCHOR = "anchor";

	public final static String ARG_ALIGN = "align";

	public final static String ARG_POSITION = "position";

	public final static String ARG_SIZE = "size";

	private static final String DEFAULT_POSITION_SPEC = "0x0";

	public final static String FIELD_TYPE = "type";

	private static final float DEFAULT_WIDTH = 1.0f;

	/**
	 * Compute a scale factor to scale from the sourceSize to destSize in the x
	 * direction.
	 * 
	 * @param sourceSize
	 * @param destSize
	 * 
	 * @return The scale factor.
	 */
	protected static double computeScaleX(Dimension2D sourceSize,
			Dimension2D destSize) {
		// A zero source width gives NaN or infinity; the factor falls back to 1.0 so the content
		// keeps its width instead of corrupting the matrix. Example: dest 100, source 50 gives
		// 2.0.
		double result = destSize.getWidth() / sourceSize.getWidth();
		if (Double.isNaN(result) || Double.isInfinite(result)) {
			result = 1.0;
		}
		return result;
	}

	/**
	 * Compute a scale factor to scale from the sourceSize to destSize in the y
	 * direction.
	 * 
	 * @param sourceSize
	 * @param destSize
	 * 
	 * @return The scale factor.
	 */
	protected static double computeScaleY(Dimension2D sourceSize,
			Dimension2D destSize) {
		// Same rule as computeScaleX: a zero source height yields 1.0 rather than NaN or infinity.
		double result = destSize.getHeight() / sourceSize.getHeight();
		if (Double.isNaN(result) || Double.isInfinite(result)) {
			result = 1.0;
		}
		return result;
	}

	/**
	 * Create a shape from a description object.
	 * 
	 * @param object
	 *            Object to create the shape from.
	 * @return The new shape.
	 */
	public static Shape create(Object object) {
		// A Shape passed in is returned as is, not copied, so the caller and the result share one
		// instance.
		if (object instanceof Shape) {
			return (Shape) object;
		}
		IArgs args = ArgTools.toArgs(object);
		// A missing type becomes "undefined", which no case matches, so description objects
		// without a type always raise IllegalArgumentException.
		String type = ArgTools.getString(args, FIELD_TYPE, "undefined");
		Shape result;
		switch (type) {
		case "text":
			result = Text.create(args);
			break;
		case "image":
			result = Image.create(args);
			break;
		// "icon" is an alias that builds the same shape type as "image".
		case "icon":
			result = Image.create(args);
			break;
		case "rectangle":
			result = Rectangle.create(args);
			break;
		case "ellipse":
			result = Ellipse.create(args);
			break;
		case "path":
			result = Path.create(args);
			break;
		case "samples":
			result = Samples.create(args);
			break;
		case "canvas":
			result = Canvas.create(args);
			break;
		case "group":
			result = Group.create(args);
			break;
		default:
			throw new IllegalArgumentException("shape '" + object
					+ "' not supported");
		}
		return result;
	}

	/**
	 * Flag for scaling coordinates, move content to origin stored in
	 * {@link #contentRect} prior to painting
	 */
	private boolean moveContentToOrigin = true;

	/**
	 * Content attached to the shape.
	 */
	private Object content;

	/**
	 * <code>Rectangle2D</code> storing the unaligned and non-layout modified
	 * <em>minimal</em> encompassing store dimensions for the {@code Shape}
	 */
	private Rectangle2D contentRect;

	/**
	 * Desired postion according to spec
	 */
	private PointSpec positionSpec;

	/**
	 * Desired size according to spec
	 */
	private PointSpec sizeSpec;

	/**
	 * <code>Rectangle2D</code> storing the unaligned
	 * <em>final<em> document location dimensions for the {@code Shape}
	 */
	private Rectangle2D rect = new Rectangle2D.Double();

	/**
	 * Alignment information for the shape.
	 * 
	 */
	private RectAlignment alignment;

	// remember relevant values calc'd on <code>layout</code>
	private double alignOffsetX;

	private double alignOffsetY;

	private double alignScaleX;

	private double alignScaleY;

	private IArgs args;

	private PointAlignment anchor;

	/**
	 * 
	 * @see #setNonStrokeColor(float[])
	 */
	private float[] nonStrokeColor;

	/**
	 * 
	 * @see #setStrokeColor(float[])
	 */
	private float[] strokeColor;

	/**
	 * 
	 * @see #setStrokeWidth(float)
	 */
	private float strokeWidth = DEFAULT_WIDTH;

	/**
	 * 
	 * @see #setStrokeCap(int)
	 */
	private int strokeCap = 0;

	/**
	 * 
	 * @see #setStrokeJoin(int)
	 */
	private int strokeJoin = 0;

	protected Shape() {
	}

	/**
	 * In case the content is to be moved to the origin, we do that BEFORE any
	 * ops to scale or move, etc. Subclasses can override this to operate at
	 * different coordinate scheme.
	 * 
	 * @param matrix
	 */
	protected void concatContentTransform(CDSMatrix matrix) {
		// This translate is concatenated last in draw, so it applies first to content coordinates:
		// content at (10,20) is shifted to (0,0) before scaling and placement.
		if (isMoveContentToOrigin()) {
			matrix.translate((float) -getContentPosition().getX(),
					(float) -getContentPosition().getY());
		}
	}

	/**
	 * Initialize the content rectangle. It defaults to a rectangle of
	 * (0,0,containerSize)
	 * 
	 * @param drawContext
	 * @param containerSize
	 */
	protected void createContent(IDrawContext drawContext, Dimension2D containerSize) {
		// Requires contentRect to exist, so this may only run inside layout, after it has
		// allocated a fresh rectangle.
		contentRect.setRect(0, 0, containerSize.getWidth(), containerSize.getHeight());
	}

	/**
	 * 
	 * @param creator
	 * @param containerSize
	 */
	public void draw(IDrawContext drawContext, CSCreator creator, Dimension2D containerSize) {
		// contentRect is only created by layout, so a draw before any layout fails here rather
		// than with a NullPointerException further on.
		if (contentRect == null) {
			throw new IllegalStateException("must 'layout' first");
		}
		CDSMatrix matrix = new CDSMatrix();
		// Anchor start measures the position from the container's left or bottom edge; end
		// measures it from the opposite edge, moving back by position plus size.
		if (getAnchor().getHorizontal().isStart()) {
			matrix.translate((float) getPosition().getX(), 0);
		} else if (getAnchor().getHorizontal().isCenter()) {
			// Center anchor: the shape's middle sits at half the container, moved by half the
			// position. Example: container 200, position 20, size 60 gives 100 - 10 - 30 = 60.
			matrix.translate((float) containerSize.getWidth() / 2, 0);
			matrix.translate(-(float) getPosition().getX() / 2, 0);
			matrix.translate(-(float) getSize().getWidth() / 2, 0);
		} else {
			matrix.translate((float) containerSize.getWidth(), 0);
			matrix.translate(-(float) getPosition().getX(), 0);
			matrix.translate(-(float) getSize().getWidth(), 0);
		}
		if (getAnchor().getVertical().isStart()) {
			matrix.translate(0, (float) getPosition().getY());
		} else if (getAnchor().getVertical().isCenter()) {
			matrix.translate(0, (float) containerSize.getHeight() / 2);
			matrix.translate(0, -(float) getPosition().getY() / 2);
			matrix.translate(0, -(float) getSize().getHeight() / 2);
		} else {
			matrix.translate(0, (float) containerSize.getHeight());
			matrix.translate(0, -(float) getPosition().getY());
			matrix.translate(0, -(float) getSize().getHeight());
		}
		// Order matters: placement, then alignment offset, then scale, then the content transform,
		// so the offset is in final units and is not scaled.
		matrix.translate((float) getAlignOffsetX(), (float) getAlignOffsetY());
		matrix.scale(new float[] { (float) getAlignScaleX(), (float) getAlignScaleY() });
		concatContentTransform(matrix);
		// An identity matrix emits no cm operator, keeping the content stream minimal.
		if (!matrix.isIdentity()) {
			creator.transform(matrix.getA(), matrix.getB(), matrix.getC(), matrix.getD(), matrix.getE(),
					matrix.getF());
		}
		drawContent(drawContext, creator);
	}

	@Deprecated
	public void draw(IDrawContext drawContext, CSCreator creator, Point2D containerSize) {
		// Reads the point's x and y as width and height.
		draw(drawContext, creator, new Dimension2D_Double(containerSize.getX(), containerSize.getY()));
	}

	protected void drawContent(IDrawContext drawContext, CSCreator creator) {
		// subclasses implement this
	}

	/**
	 * The alignment of the shape within its size.
	 **/
	public RectAlignment getAlignment() {
		return alignment;
	}

	protected double getAlignOffsetX() {
		return alignOffsetX;
	}

	protected double getAlignOffsetY() {
		return alignOffsetY;
	}

	protected double getAlignScaleX() {
		return alignScaleX;
	}

	protected double getAlignScaleY() {
		return alignScaleY;
	}

	public PointAlignment getAnchor() {
		return anchor;
	}

	public IArgs getArgs() {
		return args;
	}

	protected Object getContent() {
		return content;
	}

	protected Point2D getContentPosition() {
		// Returns a fresh copy each call; changing it does not move the content rectangle.
		return new Point2D.Double(contentRect.getX(), contentRect.getY());
	}

	protected Dimension2D getContentSize() {
		return new Dimension2D_Double(contentRect.getWidth(), contentRect.getHeight());
	}

	/**
	 * Return the default alignment.
	 * 
	 * @return An alignment for default rendering.
	 */
	protected RectAlignment getDefaultAlignment() {
		return new RectAlignment();
	}

	protected PointAlignment getDefaultAnchor() {
		return new PointAlignment();
	}

	protected boolean getDefaultMoveContentToOrigin() {
		return true;
	}

	protected String getDefaultNonStrokeColor() {
		return null;
	}

	/**
	 * Default for the <em>final<em> position of the <code>Shape</code>
	 * 
	 * @param containerSize
	 * @return Point, (0,0)
	 */
	protected Point2D getDefaultPosition(IDrawContext drawContext, Dimension2D containerSize) {
		return new Point2D.Double(0, 0);
	}

	protected String getDefaultPositionSpec() {
		return DEFAULT_POSITION_SPEC;
	}

	/**
	 * Default for <em>final</em> size of the <code>Shape</code>, that is - how
	 * it fits into the DisplayableBox
	 * 
	 * @param containerSize
	 * @return The content size, or the content's maximum corner if the content
	 *         is not moved to the origin
	 */
	protected Dimension2D getDefaultSize(IDrawContext drawContext, Dimension2D containerSize) {
		if (isMoveContentToOrigin()) {
			return getContentSize();
		} else {
			// Without moving to the origin, the size must reach the content's far corner. Example:
			// content at (10,10) of size 30x20 gives 40x30.
			return new Dimension2D_Double(this.contentRect.getMaxX(), this.contentRect.getMaxY());
		}
	}

	protected String getDefaultSizeSpec() {
		return null;
	}

	protected String getDefaultStrokeColor() {
		return null;
	}

	protected float getDefaultStrokeWidth() {
		return DEFAULT_WIDTH;
	}

	/**
	 * 
	 * @return Non-stroking color to use for filling paths like holes.
	 * @see #setNonStrokeColor(float[])
	 */
	public float[] getNonStrokeColor() {
		// Both color getters pass the stored array through PDFColorTools.fixColorValues, so
		// callers may not get the value that was set.
		return PDFColorTools.fixColorValues(nonStrokeColor);
	}

	public Point2D getPosition() {
		return new Point2D.Double(rect.getX(), rect.getY());
	}

	public PointSpec getPositionSpec() {
		return positionSpec;
	}

	public Rectangle2D getRect() {
		return (Rectangle2D) rect.clone();
	}

	public Dimension2D getSize() {
		return new Dimension2D_Double(rect.getWidth(), rect.getHeight());
	}

	public PointSpec getSizeSpec() {
		return sizeSpec;
	}

	/**
	 * 
	 * @return Stroking line cap
	 * @see #setStrokeCap(int)
	 */
	public int getStrokeCap() {
		return strokeCap;
	}

	/**
	 * 
	 * @return Stroking color to use for rendering the path.
	 * @see #setStrokeColor(float[])
	 */
	public float[] getStrokeColor() {
		return PDFColorTools.fixColorValues(strokeColor);
	}

	/**
	 * 
	 * @return Stroking line join
	 * @see #setStrokeJoin(int)
	 */
	public int getStrokeJoin() {
		return strokeJoin;
	}

	/**
	 * 
	 * @return Line width
	 * @see #setStrokeWidth(float)
	 */
	public float getStrokeWidth() {
		return strokeWidth;
	}

	protected void init(IArgs args) {
		setArgs(args);
		setSizeSpec(ArgTools.getString(args, ARG_SIZE, getDefaultSizeSpec()));
		setPositionSpec(ArgTools.getString(args, ARG_POSITION, getDefaultPositionSpec()));
		Object argsAlignment = ArgTools.getObject(args, ARG_ALIGN, null);
		// An explicit align argument wins; otherwise the subclass default is used. Either way
		// RectAlignment.create gets a non-null input.
		setAlignment(RectAlignment.create(argsAlignment == null ? getDefaultAlignment() : argsAlignment));
		Object argsAnchor = ArgTools.getObject(args, ARG_ANCHOR, null);
		setAnchor(PointAlignment.create(argsAnchor == null ? getDefaultAnchor() : argsAnchor));
		setStrokeColor(PDFColorTools.parse(ArgTools.getString(args, ARG_STROKE_COLOR, getDefaultStrokeColor())));
		setNonStrokeColor(
				PDFColorTools.parse(ArgTools.getString(args, ARG_NON_STROKE_COLOR, getDefaultNonStrokeColor())));
		setMoveContentToOrigin(ArgTools.getBoolStrict(args, ARG_MOVE_ORIGIN_TO_MIN, getDefaultMoveContentToOrigin()));
		setStrokeWidth(ArgTools.getFloatStrict(args, ARG_STROKE_WIDTH, getDefaultStrokeWidth()));
		// The current cap and join fields act as defaults, so values set before init survive when
		// the args omit them.
		setStrokeCap(ArgTools.getIntStrict(args, ARG_STROKE_CAP, getStrokeCap()));
		setStrokeJoin(ArgTools.getIntStrict(args, ARG_STROKE_JOIN, getStrokeJoin()));
	}

	protected boolean isAdjustVertical(double sourceSize, double destSize) {
		// Equal sizes never need an adjustment, whatever the resize mode.
		if (sourceSize == destSize) {
			return false;
		}
		IResize vResize = getAlignment().getVerticalResize();
		// Enclose always adjusts; other modes adjust only toward inflate when the content is
		// larger than the target, or deflate when it is smaller.
		if (vResize.isEnclose()) {
			return true;
		}
		return sourceSize > destSize ? vResize.isInflate() : vResize.isDeflate();
	}

	protected boolean isAdjustHorizontal(double sourceSize, double destSize) {
		if (sourceSize == destSize) {
			return false;
		}
		IResize hResize = getAlignment().getHorizontalResize();
		if (hResize.isEnclose()) {
			return true;
		}
		return sourceSize > destSize ? hResize.isInflate() : hResize.isDeflate();
	}

	public boolean isMoveContentToOrigin() {
		return moveContentToOrigin;
	}

	/**
	 * Called to allow VisualWidget to determine bbox before widget rendering.
	 * 
	 * In typical implementations, this will render the shape into its container
	 * according preferred size and position as given by widget.
	 * 
	 * @param drawContext
	 * @param containerSize
	 *            The container size to compute exact position and size.
	 */
	public void layout(IDrawContext drawContext, Dimension2D containerSize) {
		// used by base methods, and set relative of containerSize
		contentRect = new Rectangle2D.Double();

		// Specs are resolved before createContent so subclasses can use the specified position and
		// size while building content; defaults are filled in afterwards because getDefaultSize
		// reads the content rectangle.
		if (getPositionSpec() != null) {
			setPosition(getPositionSpec().getPoint(containerSize));
		}
		if (getSizeSpec() != null) {
			setSize(getSizeSpec().getDimension(containerSize));
		}

		createContent(drawContext, containerSize);

		if (getPositionSpec() == null) {
			setPosition(getDefaultPosition(drawContext, containerSize));
		}
		if (getSizeSpec() == null) {
			setSize(getDefaultSize(drawContext, containerSize));
		}

		RectAlignment tmpAlignment = getAlignment();

		Dimension2D sourceSize = getContentSize();
		Dimension2D destSize = getSize();

		boolean proportional = tmpAlignment.isProportional();

		// Reset before every layout so values from a previous container do not leak into this one.
		alignOffsetX = 0;
		alignOffsetY = 0;
		alignScaleX = 1;
		alignScaleY = 1;
		IResize hResize = tmpAlignment.getHorizontalResize();
		IResize vResize = tmpAlignment.getVerticalResize();
		// Fill scales to the exact ratio, shrink caps it at 1.0 (only shrinking), grow floors it
		// at 1.0 (only growing); any other mode keeps 1.0.
		if (hResize.isFill()) {
			alignScaleX = computeScaleX(sourceSize, destSize);
		} else if (hResize.isShrink()) {
			alignScaleX = computeScaleX(sourceSize, destSize);
			alignScaleX = Math.min(alignScaleX, 1.0);
		} else if (hResize.isGrow()) {
			alignScaleX = computeScaleX(sourceSize, destSize);
			alignScaleX = Math.max(alignScaleX, 1.0);
		}
		if (vResize.isFill()) {
			alignScaleY = computeScaleY(sourceSize, destSize);
		} else if (vResize.isShrink()) {
			alignScaleY = computeScaleY(sourceSize, destSize);
			alignScaleY = Math.min(alignScaleY, 1.0);
		} else if (vResize.isGrow()) {
			alignScaleY = computeScaleY(sourceSize, destSize);
			alignScaleY = Math.max(alignScaleY, 1.0);
		}
		// Proportional uses the smaller factor on both axes so the content fits both ways.
		// Example: 2.0 and 0.5 become 0.5 and 0.5.
		if (proportional) {
			alignScaleX = Math.min(alignScaleX, alignScaleY);
			alignScaleY = alignScaleX;
		}
		double destWidth = destSize.getWidth();
		double destHeight = destSize.getHeight();
		if (isAdjustHorizontal(sourceSize.getWidth(), destSize.getWidth())) {
			// The final size follows the scaled content only where the resize mode allows it;
			// otherwise the specified size stays and the content may be smaller or larger than it.
			destWidth = sourceSize.getWidth() * alignScaleX;
		}
		if (isAdjustVertical(sourceSize.getHeight(), destSize.getHeight())) {
			destHeight = sourceSize.getHeight() * alignScaleY;
		}
		destSize.setSize(destWidth, destHeight);
		setSize(destSize);

		// offsets of the scaled content within the final size
		if (tmpAlignment.getHorizontalAlignment().isStart()) {
			alignOffsetX = 0;
		} else if (tmpAlignment.getHorizontalAlignment().isCenter()) {
			// Centering splits the spare room. Example: width 100, content 40 at scale 1 gives
			// offset 30.
			alignOffsetX = (destSize.getWidth() - sourceSize.getWidth() * alignScaleX) / 2;
		} else if (tmpAlignment.getHorizontalAlignment().isEnd()) {
			alignOffsetX = destSize.getWidth() - sourceSize.getWidth() * alignScaleX;
		}
		if (tmpAlignment.getVerticalAlignment().isStart()) {
			alignOffsetY = 0;
		} else if (tmpAlignment.getVerticalAlignment().isCenter()) {
			alignOffsetY = (destSize.getHeight() - sourceSize.getHeight() * alignScaleY) / 2;
		} else if (tmpAlignment.getVerticalAlignment().isEnd()) {
			alignOffsetY = destSize.getHeight() - sourceSize.getHeight() * alignScaleY;
		}
	}

	@Deprecated
	public void layout(IDrawContext drawContext,Point2D containerSize) {
		layout(drawContext,new Dimension2D_Double(containerSize.getX(), containerSize.getY()));
	}

	/**
	 * Set the alignment of the shape within its size.
	 * 
	 * @param alignment
	 */
	public void setAlignment(RectAlignment alignment) {
		this.alignment = alignment;
	}

	protected void setAlignOffsetX(double alignOffsetX) {
		this.alignOffsetX = alignOffsetX;
	}

	protected void setAlignOffsetY(double alignOffsetY) {
		this.alignOffsetY = alignOffsetY;
	}

	protected void setAlignScaleX(double alignScaleX) {
		this.alignScaleX = alignScaleX;
	}

	protected void setAlignScaleY(double alignScaleY) {
		this.alignScaleY = alignScaleY;
	}

	public void setAnchor(PointAlignment anchor) {
		this.anchor = anchor;
	}

	public void setArgs(IArgs args) {
		this.args = args;
	}

	protected void setContent(Object content) {
		this.content = content;
	}

	protected void setContentPosition(Point2D contentPosition) {
		// Keeps the width and height and replaces only the origin; requires layout to have created
		// contentRect.
		contentRect.setRect(contentPosition.getX(), contentPosition.getY(), contentRect.getWidth(),
				contentRect.getHeight());
	}

	/**
	 * Update the contentRect (relative before document location transform)
	 * 
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 */
	protected void setContentRect(double x, double y, double width, double height) {
		contentRect.setRect(x, y, width, height);
	}

	/**
	 * Update the contentRect (relative before document location transform)
	 * 
	 * @param contentRect
	 */
	protected void setContentRect(Rectangle2D contentRect) {
		this.contentRect.setRect(contentRect);
	}

	protected void setContentSize(Dimension2D contentSize) {
		contentRect.setRect(contentRect.getX(), contentRect.getY(), contentSize.getWidth(), contentSize.getHeight());
	}

	public void setMoveContentToOrigin(boolean includeOrigin) {
		moveContentToOrigin = includeOrigin;
	}

	/**
	 * 
	 * @param nonStrokeColor
	 *            Non-stroking color to use for filling paths like holes.
	 * @see #getNonStrokeColor()
	 */
	public void setNonStrokeColor(float[] nonStrokeColor) {
		this.nonStrokeColor = nonStrokeColor;
	}

	/**
	 * Set <em>final</em> position of the Shape <code>Rectangle2D</code>,
	 * including preferred size not aligned
	 * 
	 * @param position
	 */
	protected void setPosition(Point2D position) {
		// Keeps the current size; only the origin of the final rectangle changes.
		rect.setRect(position.getX(), position.getY(), rect.getWidth(), rect.getHeight());
	}

	public void setPositionSpec(PointSpec position) {
		this.positionSpec = position;
	}

	/**
	 * If empty, the position spec will be set to (0,0).
	 * 
	 * @param definition
	 */
	public void setPositionSpec(String definition) {
		// An empty definition still gives a non-null spec at (0,0), unlike setSizeSpec.
		if (StringTools.isEmpty(definition)) {
			setPositionSpec(new PointSpec(0, 0));
		} else {
			positionSpec = PointSpec.parse(definition);
		}
	}

	/**
	 * 
	 * @param size
	 *            aligned size
	 */
	protected void setSize(Dimension2D size) {
		// Keeps the current origin; only the size of the final rectangle changes.
		rect.setRect(rect.getX(), rect.getY(), size.getWidth(), size.getHeight());
	}

	public void setSizeSpec(PointSpec size) {
		this.sizeSpec = size;
	}

	public void setSizeSpec(String definition) {
		sizeSpec = PointSpec.parse(definition);
	}

	/**
	 * A value specifying the shape at the ends of open path s where they
	 * terminate. Default is 0 (butt cap).
	 * 
	 * @param strokeCap
	 */
	public void setStrokeCap(int strokeCap) {
		this.strokeCap = strokeCap;
	}

	/**
	 * 
	 * @param strokeColor
	 *            Stroking color to use for rendering the path.
	 * @see #getStrokeColor()
	 */
	public void setStrokeColor(float[] strokeColor) {
		this.strokeColor = strokeColor;
	}

	/**
	 * A value specifying the shape to be used at the corners of paths that are
	 * stroked, they describe the shape to use. Default is 0 (miter join).
	 * 
	 * @param strokeJoin
	 */
	public void setStrokeJoin(int strokeJoin) {
		this.strokeJoin = strokeJoin;
	}

	/**
	 * The line width - the thickness of the line to be drawn around the path.
	 * 
	 * @param strokeWidth
	 */
	public void setStrokeWidth(float strokeWidth) {
		this.strokeWidth = strokeWidth;
	}
}
