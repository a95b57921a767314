/*
 * Groups layout components in a growing array and keeps the container's own rectangle as the union
 * of its children's bounds, remembering which child sets each outer edge. add appends and calls
 * include to widen the bounds; remove compacts the array and calls exclude, which rebuilds the
 * bounds through enclose only when an edge-setting child left. trim rebuilds the bounds while
 * skipping trimmable children. splitVertical cuts the container at a line of constant y into two
 * new containers and recurses into children that straddle it.
 */
package de.obvara.layout;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LayoutContainer extends LayoutComponent implements ILayoutContainer {

	/**
	 * Only the first index slots are in use; the rest are null.
	 */
	private ILayoutComponent[] children;

	private boolean fixed;

	private boolean splitAllowed;

	/**
	 * Number of children, which is also the next free slot.
	 */
	private int index;

	/**
	 * Child whose minY set the container's minY; the other three fields track the min-x, max-x and
	 * max-y edges the same way.
	 */
	private ILayoutComponent theBottommost;

	private ILayoutComponent theLeftmost;

	private ILayoutComponent theRightmost;

	private ILayoutComponent theTopmost;

	public LayoutContainer() {
		super();
		children = new ILayoutComponent[5];
		fixed = false;
		index = 0;
		splitAllowed = true;
		theBottommost = null;
		theLeftmost = null;
		theRightmost = null;
		theTopmost = null;
	}

	public Object accept(ILayoutVisitor visitor) {
		return visitor.visitFromLayoutContainer(this);
	}

	public void add(ILayoutComponent component) {
		// Example: with 5 slots and index 5, the array is copied into 10 slots before storing.
		if (index >= children.length) {
			// grow the array by a fixed step
			ILayoutComponent[] helper = new ILayoutComponent[children.length + 5];
			System.arraycopy(children, 0, helper, 0, children.length);
			children = helper;
		}
		children[index++] = component;
		include(component);
	}

	/**
	 * Returns a new array of exactly index entries, so callers can change it without affecting the
	 * container.
	 */
	public ILayoutComponent[] children() {
		ILayoutComponent[] result = new ILayoutComponent[index];
		System.arraycopy(children, 0, result, 0, Math.min(children.length,
				index));
		return result;
	}

	public Aligner createAligner(Rectangle2D bbox) {
		return new Aligner(bbox, this);
	}

	/**
	 * Resets the bounds to zero and clears the edge children, then includes each child again. With
	 * no children left, the bounds stay at 0,0,0,0.
	 */
	protected void enclose(boolean withoutTrimmable) {
		setMinX(0);
		setMinY(0);
		setWidth(0);
		setHeight(0);
		setTheBottommost(null);
		setTheLeftmost(null);
		setTheRightmost(null);
		setTheTopmost(null);
		for (int i = 0; i < index; i++) {
			ILayoutComponent component = children[i];
			if (component instanceof ITrimmableComponent) {
				// With withoutTrimmable set, a trimmable child that reports isTrimmable is skipped
				// and does not count toward the bounds.
				if (withoutTrimmable && ((ITrimmableComponent) component).isTrimmable()) {
					continue;
				}
			}
			include(component);
		}
	}

	protected void exclude(ILayoutComponent component) {
		boolean reInclude = false;

		// if an outermost component has been removed we have to recalculate
		// the bounds
		if (component == getTheBottommost()) {
			reInclude = true;
		}
		if (component == getTheLeftmost()) {
			reInclude = true;
		}
		if (component == getTheTopmost()) {
			reInclude = true;
		}
		if (component == getTheRightmost()) {
			reInclude = true;
		}
		// Removing an inner child cannot shrink the union, so the bounds are kept unless the
		// removed child set an edge.
		if (reInclude) {
			enclose(false);
		}

	}

	public List<ILayoutComponent> getChildren() {
		return new ArrayList<ILayoutComponent>(Arrays.asList(children()));
	}

	public ILayoutComponent getTheBottommost() {
		return theBottommost;
	}

	public ILayoutComponent getTheLeftmost() {
		return theLeftmost;
	}

	public ILayoutComponent getTheRightmost() {
		return theRightmost;
	}

	public ILayoutComponent getTheTopmost() {
		return theTopmost;
	}

	/**
	 * A null leftmost marks empty bounds, so the first component's rectangle is copied as is.
	 */
	protected void include(ILayoutComponent component) {
		if (getTheLeftmost() == null) {
			setTheLeftmost(component);
			setTheBottommost(component);
			setTheRightmost(component);
			setTheTopmost(component);

			setMinX(component.getMinX());
			setMinY(component.getMinY());
			setWidth(component.getWidth());
			setHeight(component.getHeight());

		} else {
			// The max edges are saved first because setMinX and setMinY below change getMaxX and
			// getMaxY. Example: bounds x 10, width 10 (max 20), component x 5, width 3: minX
			// becomes 5 and width 20 - 5 = 15, keeping the max at 20.
			float origXmax = getMaxX();
			float origYmax = getMaxY();

			if (component.getMinX() < getMinX()) {
				setMinX(component.getMinX());
				setTheLeftmost(component);
			}
			if (component.getMinY() < getMinY()) {
				setMinY(component.getMinY());
				setTheBottommost(component);
			}
			if (component.getMaxX() > origXmax) {
				setWidth(component.getMaxX() - getMinX());
				setTheRightmost(component);
			} else {
				setWidth(origXmax - getMinX());
			}
			if (component.getMaxY() > origYmax) {
				setHeight(component.getMaxY() - getMinY());
				setTheTopmost(component);
			} else {
				setHeight(origYmax - getMinY());
			}
		}
	}

	public boolean isFixed() {
		return fixed;
	}

	public boolean isSplitAllowed() {
		return splitAllowed;
	}

	/**
	 * Moves the container's own origin and every child by the same amount, so the bounds still
	 * enclose the children.
	 */
	public void move(float dx, float dy) {
		super.move(dx, dy);
		for (int i = 0; i < index; i++) {
			children[i].move(dx, dy);
		}
	}

	/**
	 * Moves only the children; the container's own rectangle stays where it is.
	 */
	public void moveChildren(float dx, float dy) {
		for (int i = 0; i < index; i++) {
			children[i].move(dx, dy);
		}
	}

	/**
	 * Goes through move so the children travel with the container.
	 */
	public void moveTo(float x, float y) {
		move(x - getMinX(), y - getMinY());
	}

	/**
	 * Matches by identity. Example: with 3 children, removing slot 0 copies slots 1 and 2 down,
	 * leaves index at 2 and nulls slot 2.
	 */
	public boolean remove(ILayoutComponent component) {
		boolean result = false;
		for (int i = 0; i < index; i++) {
			if (component == children[i]) {
				result = true;
				if (--index > i) {
					System.arraycopy(children, i + 1, children, i, index - i);
				}
				children[index] = null;
				break;
			}
		}
		if (result) {
			exclude(component);
		}
		return result;
	}

	public void setFixed(boolean newFixed) {
		fixed = newFixed;
	}

	public void setSplitAllowed(boolean splitAllowed) {
		this.splitAllowed = splitAllowed;
	}

	protected void setTheBottommost(ILayoutComponent component) {
		theBottommost = component;
	}

	protected void setTheLeftmost(ILayoutComponent component) {
		theLeftmost = component;
	}

	protected void setTheRightmost(ILayoutComponent component) {
		theRightmost = component;
	}

	protected void setTheTopmost(ILayoutComponent component) {
		theTopmost = component;
	}

	public int size() {
		return index;
	}

	public List splitVertical(float dy, boolean top) {
		if (!isSplitAllowed() || children == null || children.length == 0)
			// either splitting is forbidden or there are no children
		{
			return null;
		}

		// Measures dy from the max-y edge when top is set, otherwise from the min-y edge. Example:
		// minY 0, height 100, dy 30 gives splitY 30, or 70 with top.
		float splitY = top ? getMaxY() - dy : getMinY() + dy;

		LayoutContainer left = null;
		LayoutContainer right = null;
		Object probe = null;
		Object probe2 = null;
		// Each child yields one entry for each result container. A child lying wholly on one side
		// goes to that side, and the other side gets a zero-height primitive of the child's width
		// placed at (child minX, splitY). A straddling child is split recursively when it allows
		// it.
		for (int i = 0; i < index; i++) {
			ILayoutComponent helper = children[i];
			if (!top && helper.getMinY() > splitY)
				// split line is below current child
				// empty left container, full right container
			{
				probe = new LayoutPrimitive(helper.getWidth(), 0f);
				((LayoutPrimitive) probe).moveTo(helper.getMinX(), splitY);
				probe2 = helper;
			} else if (!top && helper.getMaxY() > splitY)
				// split line is in current child, child applicable for
				// recursive split?
			{
				// The child's own offset is measured from its min-y edge, matching the non-top
				// case.
				List sons = helper.splitVertical(splitY - helper.getMinY(), top);
				if (sons == null)
					// child is not applicable for split
					// empty left container, full right container
				{
					probe = new LayoutPrimitive(helper.getWidth(), 0f);
					((LayoutPrimitive) probe).moveTo(helper.getMinX(), splitY);
					probe2 = helper;
				} else
				// child is split, corresponding results
				{
					probe = sons.get(0);
					probe2 = sons.get(1);
				}
			} else if (top && helper.getMaxY() < splitY)
				// child is below split line
				// empty left container, full right container
			{
				probe = new LayoutPrimitive(helper.getWidth(), 0f);
				((LayoutPrimitive) probe).moveTo(helper.getMinX(), splitY);
				probe2 = helper;
			} else if (top && helper.getMinY() < splitY)
				// split line is in received child, try split at child level
			{
				List sons = helper
						.splitVertical(helper.getMaxY() - splitY, top);
				if (sons == null)
					// child cannot be split, add empty left into left,
					// child to right
				{
					probe = new LayoutPrimitive(helper.getWidth(), 0f);
					((LayoutPrimitive) probe).moveTo(helper.getMinX(), splitY);
					probe2 = helper;
				} else
				// child is split, adjust containers
				{
					probe = sons.get(0);
					probe2 = sons.get(1);
				}
			} else
			// child is completely on the left side of the split line, child goes
			// left, empty right
			{
				probe = helper;
				probe2 = new LayoutPrimitive(helper.getWidth(), 0f);
				((LayoutPrimitive) probe2).moveTo(helper.getMinX(), splitY);
			}
			if (left == null) {
				left = new LayoutContainer();
			}
			left.add((ILayoutComponent) probe);

			if (right == null) {
				right = new LayoutContainer();
			}
			right.add((ILayoutComponent) probe2);
		}

		// Index 0 holds the min-y side when top is false and the max-y side when top is true;
		// index 1 holds the other side.
		List answer = new ArrayList();
		answer.add(left);
		answer.add(right);
		return answer;
	}

	public void trim() {
		enclose(true);
	}
}
