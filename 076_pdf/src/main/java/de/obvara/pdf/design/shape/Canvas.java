/*
 * Wraps one content shape chosen from the "content" arguments and forwards drawing, layout and
 * nearly every property getter and setter to it, so the canvas acts as that shape. init picks the
 * content: None when the arguments are absent or empty, an Image read through a locator when the
 * type is missing or "image", Samples for "samples", and an IllegalArgumentException for any other
 * type. Each forwarding method uses getContent() directly, so nothing may read the canvas before
 * init has stored the content.
 */
package de.obvara.pdf.design.shape;

import de.obvara.pdf.content.common.CSCreator;
import de.obvara.pdf.design.shape.sample.Samples;
import de.obvara.tools.enumeration.common.PointAlignment;
import de.obvara.tools.enumeration.common.RectAlignment;
import de.obvara.tools.expression.Mode;
import de.obvara.tools.expression.TemplateEvaluator;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.geometry.PointSpec;
import de.obvara.tools.locator.ExpandingLocatorFactory;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.ILocatorFactory;
import de.obvara.tools.locator.LocatorFactory;
import de.obvara.tools.locator.LocatorTools;
import de.obvara.tools.string.StringTools;

import java.awt.geom.Dimension2D;
import java.awt.geom.Point2D;
import java.io.IOException;

/**
 * A slightly more 'intelligent' {@link Shape}.
 * <p>
 * This shape will decide what content wrapper to use:
 * <p>
 * - Use an image (the default content type).
 * <p>
 * - Use samples.
 * <p>
 * - Use nothing if no content is given.
 * <p>
 * The canvas will also forward all methods to it's content.
 *
 */
public class Canvas extends Shape {
	public static final String TYPE = "canvas";

	/**
	 * The content is chosen inside init, so the returned canvas already forwards to it.
	 */
	public static Canvas create(IArgs args) {
		Canvas shape = new Canvas();
		shape.init(args);
		return shape;
	}

	/**
	 * Only the content's draw runs, so position, size and alignment used for drawing all come from
	 * the content.
	 */
	@Override
	public void draw(IDrawContext drawContext, CSCreator creator,
			Dimension2D containerSize) {
		getContent().draw(drawContext, creator, containerSize);
	}

	@Override
	public RectAlignment getAlignment() {
		return getContent().getAlignment();
	}

	@Override
	public PointAlignment getAnchor() {
		return getContent().getAnchor();
	}

	/**
	 * init stores a Shape here, and every forwarding method in this class depends on this cast.
	 */
	@Override
	public Shape getContent() {
		return (Shape) super.getContent();
	}

	/**
	 * The default-value hooks forward too, so the defaults in effect are those of the content
	 * type, not of a canvas.
	 */
	@Override
	protected RectAlignment getDefaultAlignment() {
		return getContent().getDefaultAlignment();
	}

	@Override
	protected PointAlignment getDefaultAnchor() {
		return getContent().getDefaultAnchor();
	}

	@Override
	protected boolean getDefaultMoveContentToOrigin() {
		return getContent().getDefaultMoveContentToOrigin();
	}

	@Override
	protected String getDefaultNonStrokeColor() {
		return getContent().getDefaultNonStrokeColor();
	}

	@Override
	protected Point2D getDefaultPosition(IDrawContext drawContext,
			Dimension2D containerSize) {
		return getContent().getDefaultPosition(drawContext, containerSize);
	}

	@Override
	protected String getDefaultPositionSpec() {
		return getContent().getDefaultPositionSpec();
	}

	@Override
	protected Dimension2D getDefaultSize(IDrawContext drawContext,
			Dimension2D containerSize) {
		return getContent().getDefaultSize(drawContext, containerSize);
	}

	@Override
	protected String getDefaultSizeSpec() {
		return getContent().getDefaultSizeSpec();
	}

	@Override
	protected String getDefaultStrokeColor() {
		return getContent().getDefaultStrokeColor();
	}

	@Override
	protected float getDefaultStrokeWidth() {
		return getContent().getDefaultStrokeWidth();
	}

	/**
	 * @param args
	 *            The content arguments.
	 * 
	 * @return The locator for the image content.
	 */
	protected ILocator getLocator(IArgs args) {
		// The base locator factory is wrapped in an expanding factory that uses the template
		// evaluator in UNTRUSTED mode; an IOException while building the locator becomes an
		// IllegalArgumentException about the canvas content.
		try {
			ILocatorFactory factory = new ExpandingLocatorFactory(
					LocatorFactory.get(), TemplateEvaluator.get(Mode.UNTRUSTED));
			return LocatorTools.createLocator(args, factory, null);
		} catch (IOException e) {
			throw new IllegalArgumentException(
					"malformed canvas content, locator expected", e);
		}
	}

	@Override
	public float[] getNonStrokeColor() {
		return getContent().getNonStrokeColor();
	}

	@Override
	public Point2D getPosition() {
		return getContent().getPosition();
	}

	@Override
	public PointSpec getPositionSpec() {
		return getContent().getPositionSpec();
	}

	@Override
	public Dimension2D getSize() {
		return getContent().getSize();
	}

	@Override
	public PointSpec getSizeSpec() {
		return getContent().getSizeSpec();
	}

	@Override
	public int getStrokeCap() {
		return getContent().getStrokeCap();
	}

	@Override
	public float[] getStrokeColor() {
		return getContent().getStrokeColor();
	}

	@Override
	public int getStrokeJoin() {
		return getContent().getStrokeJoin();
	}

	@Override
	public float getStrokeWidth() {
		return getContent().getStrokeWidth();
	}

	@Override
	protected void init(IArgs args) {
		// A missing "content" entry gives null, which selects None just like an empty argument
		// set; None.create then receives that null or empty set.
		IArgs argContent = ArgTools.getArgs(args, "content", null);
		Shape contentShape;
		if ((argContent == null) || (argContent.size() == 0)) {
			contentShape = None.create(argContent);
		} else {
			String argType = ArgTools.getString(argContent, "type", null);
			// A missing or empty type falls back to image, so content arguments without a type
			// must carry what getLocator needs.
			if (StringTools.isEmpty(argType) || "image".equals(argType)) {
				Image image = Image.create(argContent);
				// The same arguments both create the image and supply its locator.
				image.setImage(getLocator(argContent));
				contentShape = image;
			} else if ("samples".equals(argType)) {
				// samples default to the jsSignature format
				ArgTools.putPathIfAbsent(argContent, "format", "jsSignature");
				// Samples.create reads argContent after the default was added, so an explicit
				// format is kept and a missing one becomes jsSignature.
				contentShape = Samples.create(argContent);
			} else {
				throw new IllegalArgumentException("unsupported canvas type "
						+ argType);
			}
		}
		// Content goes in before super.init so that forwarding overrides such as setPositionSpec
		// or getDefaultSizeSpec have a content to reach if base initialisation calls them;
		// swapping these two lines would leave them without one.
		setContent(contentShape);
		super.init(args);
	}

	@Override
	public boolean isMoveContentToOrigin() {
		return getContent().isMoveContentToOrigin();
	}

	/**
	 * The content computes and keeps its own size and position, which getSize and getPosition then
	 * read back from it.
	 */
	@Override
	public void layout(IDrawContext drawContext, Dimension2D containerSize) {
		getContent().layout(drawContext, containerSize);
	}

	/**
	 * Setters forward as well, so values set on the canvas after init land on the content and
	 * later getters return them from there.
	 */
	@Override
	public void setAlignment(RectAlignment alignment) {
		getContent().setAlignment(alignment);
	}

	@Override
	public void setAnchor(PointAlignment anchor) {
		getContent().setAnchor(anchor);
	}

	@Override
	public void setMoveContentToOrigin(boolean includeOrigin) {
		getContent().setMoveContentToOrigin(includeOrigin);
	}

	@Override
	public void setNonStrokeColor(float[] nonStrokeColor) {
		getContent().setNonStrokeColor(nonStrokeColor);
	}

	@Override
	public void setPositionSpec(PointSpec position) {
		getContent().setPositionSpec(position);
	}

	@Override
	public void setPositionSpec(String definition) {
		getContent().setPositionSpec(definition);
	}

	@Override
	public void setSizeSpec(PointSpec size) {
		getContent().setSizeSpec(size);
	}

	@Override
	public void setSizeSpec(String definition) {
		getContent().setSizeSpec(definition);
	}

	@Override
	public void setStrokeCap(int strokeCap) {
		getContent().setStrokeCap(strokeCap);
	}

	@Override
	public void setStrokeColor(float[] strokeColor) {
		getContent().setStrokeColor(strokeColor);
	}

	@Override
	public void setStrokeJoin(int strokeJoin) {
		getContent().setStrokeJoin(strokeJoin);
	}

	@Override
	public void setStrokeWidth(float strokeWidth) {
		getContent().setStrokeWidth(strokeWidth);
	}

}
