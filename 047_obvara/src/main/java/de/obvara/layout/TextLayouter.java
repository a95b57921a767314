package de.obvara.layout;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Lays components out as lines of text: along the primary axis (left to right, or right to left
 * for a descending direction) until the box is full, then in a new line below. Coordinates grow
 * upwards, so the first line sits at the top (maximum y) of the box.
 * <p>
 * Each line is a container of its own; the lines are the children of {@link #getLayoutContainer()}.
 * The elements of a line share its bottom edge. Horizontal (primary) and vertical (secondary)
 * alignment are applied when the layout is closed, against the box as it is then, so a GROW box
 * aligns its lines to the widest one.
 */
public class TextLayouter extends RectLayouter {

	/**
	 * A line of the layout with what alignment needs to know about it.
	 */
	private static class Line extends LayoutContainer {

		/**
		 * The line ended with an explicit break (or is the last one) and is not justified.
		 */
		private boolean hardBreak = true;

		private int direction = CDirection.ASCENDING;

		/**
		 * Set once the line has been aligned, so a later close does not shift it again; removeLast
		 * clears it when the line is reopened.
		 */
		private boolean aligned = false;
	}

	private LayoutContainer layoutContainer;

	private Line currentLine;

	/**
	 * Top edge of the current line.
	 */
	private float lineTop;

	/**
	 * Offset of the next element from the left edge of the box.
	 */
	private float offset;

	private int lineCount;

	/**
	 * 0 means no limit.
	 */
	private int maxlines = 0;

	private int primaryAlignment = CAlignment.LEFT;

	private int secondaryAlignment = CAlignment.TOP;

	private int primaryBorderPolicy = CBorderPolicy.FIX;

	private int secondaryBorderPolicy = CBorderPolicy.FIX;

	private int direction = CDirection.ASCENDING;

	private boolean replayMode = false;

	public TextLayouter(Rectangle2D boundingBox) {
		super(boundingBox);
		// The bounding box has to be set by super first; reset puts the first line at its top.
		reset();
	}

	/**
	 * Places the component after the previous one. When it does not fit in the rest of the line,
	 * a new line is started; an element always fits into an empty line. Returns null when the
	 * component was placed, an empty list when it was placed by force against the limits, and a
	 * list holding the component when it did not fit.
	 */
	public List add(ILayoutComponent component, boolean force) {
		boolean fits = true;
		// Only a line that already holds elements is checked, so an element wider than the box
		// still goes into an empty line.
		if (currentLine.size() > 0 && !fitsHorizontally(component)) {
			// A refused break (line limit, or the bottom of a FIX box) leaves the component on the
			// current line, which is used only when forced.
			if (newLine(false) != null) {
				fits = false;
			}
		}
		// The vertical check is made against the top of the line the component would go into.
		if (fits && !fitsVertically(component)) {
			fits = false;
		}
		if (!fits && !force) {
			List overflow = new ArrayList();
			overflow.add(component);
			return overflow;
		}
		// When forced, the component is placed even though it did not fit.
		place(component);
		// The empty list tells the caller that the component was placed by force.
		return fits ? null : new ArrayList();
	}

	/**
	 * Ends the layout: the current line is finished and the lines are aligned. Nothing is left
	 * over, so the result is null. Elements added after this go into a new line.
	 */
	public List close() {
		// An empty current line is left open for later elements.
		if (currentLine.size() > 0) {
			float height = currentLine.getHeight();
			// A hard break, so the last line is never justified.
			finishLine(true);
			// lineTop moves below the finished line, so elements added after close go into a new
			// line under it.
			lineTop = lineTop - height;
			offset = 0;
			startLine();
		}
		align();
		return null;
	}

	/**
	 * The lines are moved within the box: each one horizontally, then the block of lines
	 * vertically.
	 */
	protected void align() {
		Rectangle2D box = getBoundingBox();
		ILayoutComponent[] lines = layoutContainer.children();
		for (int i = 0; i < lines.length; i++) {
			Line line = (Line) lines[i];
			// Lines aligned by an earlier close are not moved again; empty lines have nothing to
			// align.
			if (line.aligned || line.size() == 0) {
				continue;
			}
			line.aligned = true;
			// Under JUSTIFY a hard broken line keeps the place it was laid out at.
			if (primaryAlignment == CAlignment.JUSTIFY) {
				if (!line.hardBreak) {
					justify(line, box);
				}
				continue;
			}
			// The line box spans the full width of the box at the line's own height, so only the
			// horizontal position changes.
			Rectangle2D lineBox = new Rectangle2D.Double(box.getMinX(), line
					.getMinY(), box.getWidth(), line.getHeight());
			Aligner aligner = new Aligner(lineBox, line);
			aligner.setAxis(CAxis.HORIZONTAL);
			aligner.setAlignment(primaryAlignment);
			aligner.align();
		}
		// The container is first shrunk to its lines, so the block is aligned by its real height.
		layoutContainer.trim();
		// With GROW the box already encloses all lines, so they stay where they were laid out.
		if (secondaryBorderPolicy == CBorderPolicy.FIX
				&& layoutContainer.size() > 0) {
			// The Aligner gets a copy, so it works on a rectangle other than the layouter's own
			// box.
			Aligner aligner = new Aligner(new Rectangle2D.Double(box.getX(), box
					.getY(), box.getWidth(), box.getHeight()), layoutContainer);
			aligner.setAxis(CAxis.VERTICAL);
			aligner.setAlignment(secondaryAlignment);
			aligner.align();
		}
	}

	/**
	 * Gives the unused width of a soft broken line to the gaps between its elements.
	 */
	protected void justify(Line line, Rectangle2D box) {
		ILayoutComponent[] elements = line.children();
		if (elements.length < 2) {
			return;
		}
		// Box width 200, line width 170 and four elements give a gap of 10; the elements move by
		// 0, 10, 20 and 30, so the last one ends at the right edge.
		float gap = ((float) box.getWidth() - line.getWidth())
				/ (elements.length - 1);
		// A line already as wide as the box or wider is left as it is.
		if (gap <= 0) {
			return;
		}
		// in a right to left line the first element is the rightmost
		for (int i = 1; i < elements.length; i++) {
			float shift = gap * i;
			if (CDirection.isDescending(line.direction)) {
				// In a right to left line the later elements lie further left, so they move left.
				elements[i].move(-shift, 0);
			} else {
				elements[i].move(shift, 0);
			}
		}
		line.trim();
		// Spreading moved the line's edge, so the line is moved back onto the left edge of the
		// box.
		line.move((float) box.getMinX() - line.getMinX(), 0);
	}

	/**
	 * Ends the current line: its elements are put onto its bottom edge, a right to left line is
	 * mirrored, and a GROW box takes in the line.
	 */
	protected void finishLine(boolean hardBreak) {
		Line line = currentLine;
		// The flag is set even on an empty line, which is then not added.
		line.hardBreak = hardBreak;
		if (line.size() == 0) {
			return;
		}
		// Elements were placed with their tops at lineTop: with lineTop 500 and heights 12 and 20
		// the bottom is 480, and the 12 high element drops from 488 to 480.
		float bottom = lineTop - line.getHeight();
		ILayoutComponent[] elements = line.children();
		for (int i = 0; i < elements.length; i++) {
			elements[i].move(0, bottom - elements[i].getMinY());
		}
		// Mirror within the line: the new left edge is left + right minus the old right edge, so
		// with the line from 0 to 100 an element from 0 to 30 goes to 70 to 100.
		if (CDirection.isDescending(line.direction)) {
			float left = line.getMinX();
			float right = line.getMaxX();
			for (int i = 0; i < elements.length; i++) {
				elements[i].moveTo(left + right - elements[i].getMaxX(),
						elements[i].getMinY());
			}
		}
		line.trim();
		// A line becomes a child of the container only when it is finished; the current line is
		// never among the children.
		layoutContainer.add(line);
		// The elements may have moved down, so a GROW box is widened again for the finished line.
		growBox(line);
	}

	private boolean fitsHorizontally(ILayoutComponent component) {
		if (primaryBorderPolicy == CBorderPolicy.GROW) {
			return true;
		}
		// offset is relative to the left edge of the box, so it is compared with the box width.
		return offset + component.getWidth() <= getBoundingBox().getWidth();
	}

	private boolean fitsVertically(ILayoutComponent component) {
		if (secondaryBorderPolicy == CBorderPolicy.GROW) {
			return true;
		}
		// The line would be as high as its tallest element, including the new one.
		float height = Math.max(component.getHeight(), currentLine.size() == 0 ? 0
				: currentLine.getHeight());
		// The component fits while the bottom of the line stays at or above the bottom of the box.
		return lineTop - height >= getBoundingBox().getMinY();
	}

	public ILayoutContainer getLayoutContainer() {
		return layoutContainer;
	}

	/**
	 * Where the next element goes: its left edge and the top of the current line.
	 */
	public Point2D getLayoutPosition() {
		// y is the top of the line, not the bottom where the elements end up.
		return new Point2D.Float((float) getBoundingBox().getMinX() + offset,
				lineTop);
	}

	private void growBox(ILayoutComponent component) {
		Rectangle2D box = getBoundingBox();
		if (primaryBorderPolicy == CBorderPolicy.GROW
				&& component.getMaxX() > box.getMaxX()) {
			// The added point keeps the box's top, so it grows only to the right.
			box.add(component.getMaxX(), box.getMaxY());
		}
		if (secondaryBorderPolicy == CBorderPolicy.GROW
				&& component.getMinY() < box.getMinY()) {
			// The added point keeps the box's left edge, so it grows only downwards.
			box.add(box.getMinX(), component.getMinY());
		}
	}

	public boolean isReplayMode() {
		return replayMode;
	}

	/**
	 * Ends the current line and starts the next one below it. Returns null when the new line was
	 * started, and an empty list when the line limit or the bottom of a FIX box is reached. A
	 * hard break keeps the ended line from being justified.
	 */
	public List newLine(boolean hardBreak) {
		// lineCount counts lines started, so the limit refuses a further line.
		if (maxlines > 0 && lineCount >= maxlines) {
			return new ArrayList();
		}
		// An empty line takes no height, so a break right after it starts the next line at the
		// same top.
		float height = currentLine.size() == 0 ? 0 : currentLine.getHeight();
		// <= here but >= in fitsVertically: a line ending exactly on the bottom of the box fits,
		// but no line is started after it.
		if (secondaryBorderPolicy == CBorderPolicy.FIX
				&& lineTop - height <= getBoundingBox().getMinY()) {
			return new ArrayList();
		}
		finishLine(hardBreak);
		lineTop = lineTop - height;
		offset = 0;
		startLine();
		return null;
	}

	/**
	 * Puts the component at the layout position and widens the current line.
	 */
	private void place(ILayoutComponent component) {
		// The top edge goes to lineTop; finishLine later drops the element onto the line's bottom.
		component.moveTo((float) getBoundingBox().getMinX() + offset, lineTop
				- component.getHeight());
		currentLine.add(component);
		offset += component.getWidth();
		growBox(component);
		// lineCount becomes 1 only with the first placed element; startLine counts the lines after
		// that.
		if (lineCount == 0) {
			lineCount = 1;
		}
	}

	/**
	 * Removes the last placed element; when the current line becomes empty the previous line is
	 * continued.
	 */
	public void removeLast() {
		// Removing from an empty current line reopens the last finished line.
		if (currentLine.size() == 0) {
			ILayoutComponent[] lines = layoutContainer.children();
			if (lines.length == 0) {
				return;
			}
			Line previous = (Line) lines[lines.length - 1];
			layoutContainer.remove(previous);
			// The reopened line continues from its own top.
			lineTop = previous.getMaxY();
			lineCount--;
			currentLine = previous;
			currentLine.aligned = false;
			// A finished right to left line was mirrored; mirroring it again restores the
			// placement order, which the offset below depends on.
			if (CDirection.isDescending(previous.direction)) {
				float left = previous.getMinX();
				float right = previous.getMaxX();
				ILayoutComponent[] placed = previous.children();
				for (int i = 0; i < placed.length; i++) {
					placed[i].moveTo(left + right - placed[i].getMaxX(),
							placed[i].getMinY());
				}
				previous.trim();
			}
		}
		ILayoutComponent[] elements = currentLine.children();
		if (elements.length == 0) {
			return;
		}
		ILayoutComponent last = elements[elements.length - 1];
		currentLine.remove(last);
		// The offset goes to the right edge of what is left, or to 0 when the line is now empty.
		offset = currentLine.size() == 0 ? 0 : currentLine.getMaxX()
				- (float) getBoundingBox().getMinX();
	}

	@Override
	protected void reset() {
		super.reset();
		layoutContainer = new LayoutContainer();
		// The first line starts at the top of the box, since y grows upwards.
		lineTop = (float) getBoundingBox().getMaxY();
		offset = 0;
		lineCount = 0;
		startLine();
	}

	public void setDirection(int direction) {
		this.direction = direction;
		// The current line and all lines started later take the direction; finished lines keep
		// their own.
		currentLine.direction = direction;
	}

	/**
	 * Moves the layout position, e.g. to continue after content placed elsewhere.
	 */
	public void setLayoutPosition(float x, float y) {
		// x is absolute and is kept relative to the left edge of the box.
		offset = x - (float) getBoundingBox().getMinX();
		lineTop = y;
	}

	/**
	 * The most lines laid out; 0 means no limit.
	 */
	public void setMaxlines(int maxlines) {
		this.maxlines = maxlines;
	}

	public void setPrimaryAlignment(int alignment) {
		this.primaryAlignment = alignment;
	}

	public void setPrimaryBorderPolicy(int policy) {
		this.primaryBorderPolicy = policy;
	}

	public void setReplayMode(boolean replayMode) {
		this.replayMode = replayMode;
	}

	public void setSecondaryAlignment(int alignment) {
		this.secondaryAlignment = alignment;
	}

	public void setSecondaryBorderPolicy(int policy) {
		this.secondaryBorderPolicy = policy;
	}

	private void startLine() {
		currentLine = new Line();
		currentLine.direction = direction;
		// lineCount stays 0 until the first element is placed.
		if (lineCount > 0) {
			lineCount++;
		}
	}
}
