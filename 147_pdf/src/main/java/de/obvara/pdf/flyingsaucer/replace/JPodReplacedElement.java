package de.obvara.pdf.flyingsaucer.replace;

import de.obvara.pdf.flyingsaucer.JPodOutputDevice;

import java.awt.Point;

import org.xhtmlrenderer.extend.ReplacedElement;
import org.xhtmlrenderer.extend.UserAgentCallback;
import org.xhtmlrenderer.layout.LayoutContext;
import org.xhtmlrenderer.render.BlockBox;
import org.xhtmlrenderer.render.RenderingContext;

/**
 * Base of the elements that replace an HTML element when it is rendered to PDF and paint
 * themselves on the {@link JPodOutputDevice} (for example annotations).
 */
public abstract class JPodReplacedElement implements ReplacedElement {

	/**
	 * Size and location are in layout units.
	 */
	private int height;

	private int width;

	private int x;

	private int y;

	protected JPodReplacedElement() {
		super();
	}

	@Override
	public void detach(LayoutContext context) {
		// nothing to release
	}

	@Override
	public int getBaseline() {
		return 0;
	}

	public int getHeight() {
		return height;
	}

	@Override
	public int getIntrinsicHeight() {
		return height;
	}

	@Override
	public int getIntrinsicWidth() {
		return width;
	}

	@Override
	public Point getLocation() {
		// Returns a new Point each time, so callers cannot change the stored location.
		return new Point(x, y);
	}

	public int getWidth() {
		return width;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	@Override
	public boolean hasBaseline() {
		// No baseline, so getBaseline's 0 is not used for alignment.
		return false;
	}

	/**
	 * Initialize the element for <code>box</code>: it takes the CSS size, or the computed size
	 * where the CSS gives none (negative).
	 */
	protected void init(LayoutContext context, BlockBox box, UserAgentCallback ua, int cssWidth, int cssHeight) {
		// Negative means the CSS gives no size. 0 is a real CSS size and is kept, while -1 falls
		// back to the computed size.
		setWidth(cssWidth >= 0 ? cssWidth : initComputeWidth(context, box, ua));
		setHeight(cssHeight >= 0 ? cssHeight : initComputeHeight(context, box, ua));
	}

	/**
	 * The height where the CSS gives none; 0 by default.
	 */
	protected int initComputeHeight(LayoutContext context, BlockBox box, UserAgentCallback userAgent) {
		return 0;
	}

	/**
	 * The width where the CSS gives none; 0 by default.
	 */
	protected int initComputeWidth(LayoutContext context, BlockBox box, UserAgentCallback userAgent) {
		return 0;
	}

	/**
	 * Initialize the element for <code>box</code> (called by the replaced element factory).
	 */
	public void initialize(LayoutContext context, BlockBox box, UserAgentCallback ua, int cssWidth,
			int cssHeight) {
		// The public entry point; subclasses change the sizing through init or the initCompute
		// methods.
		init(context, box, ua, cssWidth, cssHeight);
	}

	@Override
	public boolean isRequiresInteractivePaint() {
		return false;
	}

	/**
	 * Paint the element on <code>device</code>; nothing by default.
	 */
	public void paint(RenderingContext context, JPodOutputDevice device, BlockBox box) {
		// nothing to paint
	}

	public void setHeight(int height) {
		this.height = height;
	}

	@Override
	public void setLocation(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public void setWidth(int width) {
		this.width = width;
	}
}
