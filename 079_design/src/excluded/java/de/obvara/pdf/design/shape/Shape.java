/*
 * Abstract base for shapes that are set up from an argument map and painted into a content stream
 * inside a container box. Shape.create picks a subclass by the "type" argument, and init reads
 * position, size, alignment, anchor, colours and stroke settings through overridable default
 * hooks. At draw time one CDSMatrix is built by chaining translateOrigin, translateVector,
 * drawPrepare, translateSize, align and an optional shift by the content rect minimum, in that
 * order. The subclass's drawContent then runs under that transform between a save and a restore of
 * the graphics state.
 */
package de.obvara.pdf.design.shape;

import de.obvara.cwt.geometry.PointSpec;
import de.obvara.pdf.cds.CDSMatrix;
import de.obvara.pdf.content.common.CSCreator;
import de.obvara.pdf.design.shape.sample.Path;
import de.obvara.pdf.design.shape.sample.Samples;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.tools.kernel.PDFColorTools;
import de.obvara.tools.enumeration.common.PointAlignment;
import de.obvara.tools.enumeration.common.RectAlignment;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.string.StringTools;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public abstract class Shape {
	/**
	 * Only the initial value of strokeWidth; init replaces it with getDefaultStrokeWidth or the
	 * "strokeWidth" argument.
	 */
	private static final float DEFAULT_WIDTH = 1.0f;

	public static final String FIELD_TYPE = "type";

	/**
	 * Appends a translation and then a scale that fit sourceSize into destSize per axis. Example:
	 * source 50x20, dest 100x100, fill on both axes, proportional, centered: scale 2 and 5 becomes
	 * 2 and 2, moveX = (100-100)/2 = 0, moveY = (100-40)/2 = 30.
	 */
	protected static void align(CDSMatrix matrix, Point2D sourceSize,
			Point2D destSize, RectAlignment alignment) {
		double moveX = 0.0d;
		double moveY = 0.0d;
		double scaleX = 1.0d;
		double scaleY = 1.0d;
		final boolean proportional = alignment.isProportional();
		// If none of fill, shrink or grow is set on an axis, that axis keeps scale 1.
		if (alignment.getHorizontalFit().isFill()) {
			scaleX = computeScaleX(sourceSize, destSize);
		} else if (alignment.getHorizontalFit().isShrink()) {
			scaleX = computeScaleX(sourceSize, destSize);
			scaleX = Math.min(scaleX, 1.0d);
		} else if (alignment.getHorizontalFit().isGrow()) {
			scaleX = computeScaleX(sourceSize, destSize);
			scaleX = Math.max(scaleX, 1.0d);
		}
		if (alignment.getVerticalFit().isFill()) {
			scaleY = computeScaleY(sourceSize, destSize);
		} else if (alignment.getVerticalFit().isShrink()) {
			scaleY = computeScaleY(sourceSize, destSize);
			scaleY = Math.min(scaleY, 1.0d);
		} else if (alignment.getVerticalFit().isGrow()) {
			scaleY = computeScaleY(sourceSize, destSize);
			scaleY = Math.max(scaleY, 1.0d);
		}
		// Applied after the per-axis fit, so the smaller of the already capped scales wins on both
		// axes and the aspect ratio is kept.
		if (proportional) {
			scaleX = Math.min(scaleX, scaleY);
			scaleY = scaleX;
		}
		// The move is measured in destination units from the scaled source size; if none of start,
		// center or end matches, it stays 0.
		if (alignment.getHorizontalAlignment().isStart()) {
			moveX = 0.0d;
		} else if (alignment.getHorizontalAlignment().isCenter()) {
			moveX = (destSize.getX() - sourceSize.getX() * scaleX) / 2;
		} else if (alignment.getHorizontalAlignment().isEnd()) {
			moveX = (destSize.getX() - sourceSize.getX() * scaleX);
		}
		if (alignment.getVerticalAlignment().isStart()) {
			moveY = 0.0d;
		} else if (alignment.getVerticalAlignment().isCenter()) {
			moveY = (destSize.getY() - sourceSize.getY() * scaleY) / 2;
		} else if (alignment.getVerticalAlignment().isEnd()) {
			moveY = (destSize.getY() - sourceSize.getY() * scaleY);
		}
		matrix.translate((float) moveX, (float) moveY);
		matrix.scale(new float[] { (float) scaleX, (float) scaleY });
	}

	/**
	 * A zero source width gives Infinity (for example 10/0) or NaN (0/0), and both fall back to 1.
	 * A zero destination width with a non-zero source still yields 0.
	 */
	protected static double computeScaleX(Point2D sourceSize, Point2D destSize) {
		double scaleX = destSize.getX() / sourceSize.getX();
		if (Double.isNaN(scaleX) || Double.isInfinite(scaleX)) {
			scaleX = 1.0d;
		}
		return scaleX;
	}

	protected static double computeScaleY(Point2D sourceSize, Point2D destSize) {
		double scaleY = destSize.getY() / sourceSize.getY();
		if (Double.isNaN(scaleY) || Double.isInfinite(scaleY)) {
			scaleY = 1.0d;
		}
		return scaleY;
	}

	/**
	 * Matching is exact and case sensitive. A missing "type" reads as null and ends in the
	 * IllegalArgumentException, whose message then shows 'null'.
	 */
	public static Shape create(IArgs args) {
		String type = ArgTools.getString(args, FIELD_TYPE, null);
		if ("text".equals(type)) {
			return Text.create(args);
		} else if ("icon".equals(type)) {
			return Icon.create(args);
		} else if ("rectangle".equals(type)) {
			return Rectangle.create(args);
		} else if ("ellipse".equals(type)) {
			return Ellipse.create(args);
		} else if ("path".equals(type)) {
			return Path.create(args);
		} else if ("samples".equals(type)) {
			return Samples.create(args);
		} else {
			throw new IllegalArgumentException("shape type '" + type
					+ "' not supported");
		}
	}

	/**
	 * Translate in CS to take care of the anchor point.
	 * <ul>
	 * <li>if it is at min/min in x/y, there is no need to shift<br>
	 * <li>if it is at max/max, shift by size (setSize absolute!)
	 * <li>if it is in the center, shift by half size
	 * </ul>
	 * 
	 * @param matrix
	 * @param anchor
	 * @param point
	 */
	protected static void translateOrigin(CDSMatrix matrix,
			PointAlignment anchor, Point2D point) {
		// Example: container 200x100 with the anchor centered horizontally and at the end
		// vertically gives translate(100, 0) and then translate(0, 100).
		if (!anchor.getHorizontal().isStart()) {
			if (anchor.getHorizontal().isCenter()) {
				matrix.translate((float) point.getX() / 2, 0);
			} else {
				matrix.translate((float) point.getX(), 0);
			}
		}
		if (!anchor.getVertical().isStart()) {
			if (anchor.getVertical().isCenter()) {
				matrix.translate(0, (float) point.getY() / 2);
			} else {
				matrix.translate(0, (float) point.getY());
			}
		}
	}

	/**
	 * Translate in CS to take care of the anchor point.
	 * <ul>
	 * <li>if it is at min/min in x/y, there is no need to shift<br>
	 * <li>if it is at max/max, shift by negative size
	 * <li>if it is in the center, shift by negative half size
	 * </ul>
	 * 
	 * @param matrix
	 * @param anchor
	 * @param point
	 */
	protected static void translateSize(CDSMatrix matrix,
			PointAlignment anchor, Point2D point) {
		// Reverse of translateOrigin, but using the shape's own size, so the shape's anchor corner
		// lands on the current origin. Example: a 40x20 shape anchored center/center gives
		// translate(-20, 0) and translate(0, -10).
		if (!anchor.getHorizontal().isStart()) {
			if (anchor.getHorizontal().isCenter()) {
				matrix.translate(-(float) point.getX() / 2, 0);
			} else {
				matrix.translate(-(float) point.getX(), 0);
			}
		}
		if (!anchor.getVertical().isStart()) {
			if (anchor.getVertical().isCenter()) {
				matrix.translate(0, -(float) point.getY() / 2);
			} else {
				matrix.translate(0, -(float) point.getY());
			}
		}
	}

	/**
	 * Translate in CS to take care of the anchor point.
	 * <ul>
	 * <li>if it is at min/min in x/y, shift by vector<br>
	 * <li>if it is at max/max, shift by negative vector
	 * <li>if it is in the center, shift by negative half vector
	 * </ul>
	 * 
	 * @param matrix
	 * @param anchor
	 * @param vector
	 */
	protected static void translateVector(CDSMatrix matrix,
			PointAlignment anchor, Point2D vector) {
		// A start anchor adds the position, while center and end subtract half or all of it.
		// Example: position 10x5 with an end/end anchor gives (-10, -5).
		if (anchor.getHorizontal().isStart()) {
			matrix.translate((float) vector.getX(), 0);
		} else if (anchor.getHorizontal().isCenter()) {
			matrix.translate(-(float) vector.getX() / 2, 0);
		} else {
			matrix.translate(-(float) vector.getX(), 0);
		}
		if (anchor.getVertical().isStart()) {
			matrix.translate(0, (float) vector.getY());
		} else if (anchor.getVertical().isCenter()) {
			matrix.translate(0, -(float) vector.getY() / 2);
		} else {
			matrix.translate(0, -(float) vector.getY());
		}
	}

	/**
	 * When true, draw shifts by the negated minimum of the content rect, so the content's
	 * lower-left corner maps to the point where alignment places it.
	 */
	private boolean moveOriginToMin = true;

	/**
	 * Resolved against the container size in draw to get the offset from the anchor point.
	 */
	private PointSpec positionSpec;

	/**
	 * May be null; draw then uses the content rect size as the shape size.
	 */
	private PointSpec sizeSpec;

	private RectAlignment alignment;

	private IArgs args;

	private PointAlignment anchor;

	private float[] nonStrokeColor;

	private float[] strokeColor;

	private float strokeWidth = DEFAULT_WIDTH;

	/**
	 * init uses the current value as the fallback, so cap and join stay 1 unless the arguments say
	 * otherwise.
	 */
	private int strokeCap = 1;

	private int strokeJoin = 1;

	/**
	 * Written by drawPrepare and read right after it in draw; it stays null until drawPrepare has
	 * run once.
	 */
	private Rectangle2D contentRect;

	public Shape() {
		super();
	}

	/**
	 * Draws this shape into creator, with containerSize being the box every spec and anchor is
	 * resolved against.
	 */
	protected void draw(ShapeAppearanceCreator appearanceCreator,
			CSCreator creator, PDAnnotation annot, Point2D containerSize) {
		DrawState state = new DrawState();
		CDSMatrix matrix = new CDSMatrix();
		// First move to the anchor corner of the container, then offset by the resolved position.
		translateOrigin(matrix, getAnchor(), containerSize);
		Point2D posSize = getPositionSpec().getPoint(containerSize);
		translateVector(matrix, getAnchor(), posSize);
		if (getSizeSpec() != null) {
			state.setSize(getSizeSpec().getPoint(containerSize));
		}
		// Must run before getContentRect, because subclasses compute the content rect here and may
		// also fill the state.
		drawPrepare(appearanceCreator, annot, containerSize, state);
		Rectangle2D contentRect = getContentRect();
		Point2D contentSize = new Point2D.Double(contentRect.getWidth(),
				contentRect.getHeight());
		Point2D shapeSize = state.getSize();
		// Without a size spec the shape is exactly as big as its content, so the fit in align has
		// scale 1.
		if (shapeSize == null) {
			shapeSize = contentSize;
		}
		// Undo the anchor on the shape's own extent, so the anchor point of the shape sits at the
		// positioned point.
		translateSize(matrix, getAnchor(), shapeSize);
		align(matrix, contentSize, shapeSize, getAlignment());
		if (isMoveOriginToMin()) {
			matrix.translate((float) -contentRect.getMinX(),
					(float) -contentRect.getMinY());
		}
		// Save and restore keep this shape's transform from affecting later shapes drawn on the
		// same creator.
		creator.saveState();
		creator.transform(matrix.getA(), matrix.getB(), matrix.getC(), matrix
				.getD(), matrix.getE(), matrix.getF());
		drawContent(creator, state);
		creator.restoreState();
	}

	/**
	 * Empty in the base class; subclasses paint here in content coordinates, already transformed
	 * by draw.
	 */
	protected void drawContent(CSCreator creator, DrawState state) {
	}

	/**
	 * Prepare the drawing state from the shapes properties and the environment
	 * 
	 * @param appearanceCreator
	 *            The creator providing the environment
	 * @param annot
	 *            The annotation the shape is to be drawn in
	 * @param containerSize
	 *            The size of the final container
	 * @param state
	 *            the DrawState to be filled or modified
	 */
	protected void drawPrepare(ShapeAppearanceCreator appearanceCreator,
			PDAnnotation annot, Point2D containerSize, DrawState state) {
		// The base content is the whole container with its origin at 0,0.
		setContentRect(new Rectangle2D.Double(0.0d, 0.0d, containerSize.getX(),
				containerSize.getY()));
	}

	public RectAlignment getAlignment() {
		return alignment;
	}

	public PointAlignment getAnchor() {
		return anchor;
	}

	public IArgs getArgs() {
		return args;
	}

	protected Rectangle2D getContentRect() {
		return contentRect;
	}

	/**
	 * The getDefault hooks are only consulted in init, so overriding them changes what a shape
	 * gets when an argument is absent.
	 */
	protected RectAlignment getDefaultAlignment() {
		return new RectAlignment();
	}

	protected PointAlignment getDefaultAnchor() {
		return new PointAlignment();
	}

	protected boolean getDefaultMoveOriginToMin() {
		return true;
	}

	protected String getDefaultNonStrokeColor() {
		return null;
	}

	protected String getDefaultPositionSpec() {
		return "0x0";
	}

	protected String getDefaultSizeSpec() {
		return null;
	}

	protected String getDefaultStrokeColor() {
		return null;
	}

	protected float getDefaultStrokeWidth() {
		return 1f;
	}

	public float[] getNonStrokeColor() {
		// Returns the result of PDFColorTools.fixColorValues on the stored array, not the raw
		// field.
		return PDFColorTools.fixColorValues(nonStrokeColor);
	}

	/*
	 * The position vector relative to the bounding box origin (lowerleft)
	 */
	public PointSpec getPositionSpec() {
		return positionSpec;
	}

	/*
	 * The bounding box size
	 */
	public PointSpec getSizeSpec() {
		return sizeSpec;
	}

	public int getStrokeCap() {
		return strokeCap;
	}

	public float[] getStrokeColor() {
		return PDFColorTools.fixColorValues(strokeColor);
	}

	public int getStrokeJoin() {
		return strokeJoin;
	}

	public float getStrokeWidth() {
		return strokeWidth;
	}

	/**
	 * Setup the instances properties from the <tt>args</tt>
	 * 
	 * @param args
	 */
	protected void init(IArgs args) {
		// Subclasses call this first and then read their own keys from the same args.
		setArgs(args);
		setSizeSpec(ArgTools.getString(args, "size",
				getDefaultSizeSpec()));
		setPositionSpec(ArgTools.getString(args, "position",
				getDefaultPositionSpec()));
		// The raw "align" object or, if absent, the default instance is passed through
		// RectAlignment.create; "anchor" below is handled the same way.
		Object argsAlignment = ArgTools.getObject(args,
				"align", null);
		setAlignment(RectAlignment.create((argsAlignment == null ? getDefaultAlignment()
				: argsAlignment)));
		Object argsAnchor = ArgTools.getObject(args,
				"anchor", null);
		setAnchor(PointAlignment.create(argsAnchor == null ? getDefaultAnchor()
				: argsAnchor));
		// Colour strings are parsed here once; Text's default of "0" for the non-stroke colour
		// also goes through this parse.
		setStrokeColor(PDFColorTools.parse(ArgTools.getString(args,
				"strokeColor", getDefaultStrokeColor())));
		setNonStrokeColor(PDFColorTools.parse(ArgTools.getString(args,
				"nonStrokeColor", getDefaultNonStrokeColor())));

		setMoveOriginToMin(ArgTools.getBoolean(args,
				"moveOriginToMin",
				getDefaultMoveOriginToMin()));
		setStrokeWidth(ArgTools.getFloat(args, "strokeWidth",
				getDefaultStrokeWidth()));
		setStrokeCap(ArgTools.getInt(args, "strokeCap",
				getStrokeCap()));
		setStrokeJoin(ArgTools.getInt(args, "strokeJoin",
				getStrokeJoin()));
	}

	public boolean isMoveOriginToMin() {
		return moveOriginToMin;
	}

	public void setAlignment(RectAlignment alignment) {
		this.alignment = alignment;
	}

	public void setAnchor(PointAlignment anchor) {
		this.anchor = anchor;
	}

	public void setArgs(IArgs args) {
		this.args = args;
	}

	protected void setContentRect(Rectangle2D contentRect) {
		this.contentRect = contentRect;
	}

	public void setMoveOriginToMin(boolean includeOrigin) {
		this.moveOriginToMin = includeOrigin;
	}

	public void setNonStrokeColor(float[] nonStrokeColor) {
		this.nonStrokeColor = nonStrokeColor;
	}

	public void setPositionSpec(PointSpec position) {
		this.positionSpec = position;
	}

	public void setPositionSpec(String definition) {
		// An empty definition means position 0x0, the same as the base default spec.
		if (StringTools.isEmpty(definition)) {
			setPositionSpec(new PointSpec(0, 0));
		} else {
			this.positionSpec = PointSpec.parse(definition);
		}
	}

	public void setSizeSpec(PointSpec size) {
		this.sizeSpec = size;
	}

	public void setSizeSpec(String definition) {
		// Unlike the position, there is no empty check; whatever the parse returns is stored, and
		// draw treats a null result as "use the content size".
		this.sizeSpec = PointSpec.parse(definition);
	}

	public void setStrokeCap(int lineCap) {
		this.strokeCap = lineCap;
	}

	public void setStrokeColor(float[] strokeColor) {
		this.strokeColor = strokeColor;
	}

	public void setStrokeJoin(int lineJoin) {
		this.strokeJoin = lineJoin;
	}

	public void setStrokeWidth(float width) {
		this.strokeWidth = width;
	}
}
