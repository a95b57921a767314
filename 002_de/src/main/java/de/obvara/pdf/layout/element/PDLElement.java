package de.obvara.pdf.layout.element;

import de.obvara.layout.ILayoutComponent;
import de.obvara.layout.LayoutComponent;
import de.obvara.pdf.content.ICSDevice;

import java.util.List;

/**
 * Base of the elements a text pad lays out and writes to a content stream.
 * <p>
 * An element may wrap an inner layout component (created on demand by
 * {@link #createComponent()}) that holds its content.
 */
public abstract class PDLElement extends LayoutComponent {

	private ILayoutComponent component;

	protected PDLElement() {
		super();
	}

	/**
	 * The inner component holding the content of the element; none by default.
	 */
	protected ILayoutComponent createComponent() {
		return null;
	}

	/**
	 * The inner component, created on first access.
	 */
	public ILayoutComponent getComponent() {
		// A null from createComponent is not kept, so it is asked for again on every access.
		if (component == null) {
			component = createComponent();
		}
		return component;
	}

	/**
	 * The height of the inner component, if any.
	 */
	@Override
	public float getHeight() {
		// With an inner component, the element's own size and position are not used; the inner one
		// supplies them.
		ILayoutComponent inner = getComponent();
		return inner == null ? super.getHeight() : inner.getHeight();
	}

	/**
	 * The position of the inner component, if any.
	 */
	@Override
	public float getMinX() {
		ILayoutComponent inner = getComponent();
		return inner == null ? super.getMinX() : inner.getMinX();
	}

	@Override
	public float getMinY() {
		ILayoutComponent inner = getComponent();
		return inner == null ? super.getMinY() : inner.getMinY();
	}

	/**
	 * The width of the inner component, if any.
	 */
	@Override
	public float getWidth() {
		ILayoutComponent inner = getComponent();
		return inner == null ? super.getWidth() : inner.getWidth();
	}

	/**
	 * The vertical space the element needs around its content (margins, padding, border).
	 */
	protected float getLocalVerticalSpace() {
		return 0;
	}

	/**
	 * Whether the element controls the layout (line and page breaks, tabs) rather than showing
	 * content.
	 */
	public boolean isControlElement() {
		return false;
	}

	/**
	 * Whether the element shows text.
	 */
	public boolean isTextElement() {
		return false;
	}

	/**
	 * An inner component is moved along (with its content).
	 */
	@Override
	public void move(float dx, float dy) {
		// Either the inner component or the element itself is moved, never both, matching where
		// the geometry is read.
		ILayoutComponent inner = getComponent();
		if (inner == null) {
			super.move(dx, dy);
		} else {
			inner.move(dx, dy);
		}
	}

	@Override
	public void moveTo(float x, float y) {
		ILayoutComponent inner = getComponent();
		if (inner == null) {
			super.moveTo(x, y);
		} else {
			inner.moveTo(x, y);
		}
	}

	@Override
	public void resetLayout() {
		super.resetLayout();
	}

	/**
	 * Replaces the inner component; setting null lets createComponent run again on the next
	 * access.
	 */
	protected void setComponent(ILayoutComponent component) {
		this.component = component;
	}

	/**
	 * Elements are not split by default.
	 */
	@Override
	public List splitVertical(float dy, boolean top) {
		return null;
	}

	/**
	 * Write the element to <code>device</code>; nothing by default.
	 */
	public void writeOn(ICSDevice device) {
		// nothing to show
	}
}
