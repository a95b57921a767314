package de.obvara.pdf.layout.pad;

import de.obvara.layout.CAlignment;
import de.obvara.layout.ILayoutComponent;
import de.obvara.layout.TextLayouter;
import de.obvara.pdf.layout.element.PDLCR;
import de.obvara.pdf.layout.element.PDLFF;
import de.obvara.pdf.layout.element.PDLLF;
import de.obvara.pdf.layout.element.PDLLineStart;
import de.obvara.pdf.layout.element.PDLTab;
import de.obvara.pdf.layout.element.PDLTextRun;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Wraps a TextLayouter and adds tab, line start and line feed handling; lastElement remembers the
 * previous element so tabs can be resolved once their trailing text is known.
 */
public class PDLLayouter {

	private ILayoutComponent lastElement = null;
	private TextLayouter layouter;
	private List overflow;

	/**
	 * Create a new layouter with bounding box <code>boundingBox</code>.
	 * 
	 * @param boundingBox
	 */
	public PDLLayouter(Rectangle2D boundingBox) {
		super();
		layouter = new TextLayouter(boundingBox);
		reset();
	}

	public void close() {
		// A tab still waiting for trailing elements must be placed now, or it and its collected
		// elements would never be laid out.
		if (getLastElement() instanceof PDLTab) {
			PDLTab tab = (PDLTab) getLastElement();
			getLayouter().add(tab, false);
			setLastElement(null);
			List trailElements = tab.getTrailElements();
			Iterator it = trailElements.iterator();
			for (; it.hasNext();) {
				layoutElement((ILayoutComponent) it.next());
			}
		}
		// Overflow after close reflects what the underlying layouter could not place.
		setOverflow(getLayouter().close());
	}

	public Rectangle2D getBoundingBox() {
		return getLayouter().getBoundingBox();
	}

	/**
	 * @return Returns the lastElement.
	 */
	protected ILayoutComponent getLastElement() {
		return lastElement;
	}

	public TextLayouter getLayouter() {
		return layouter;
	}

	public Point2D getLayoutPosition() {
		return layouter.getLayoutPosition();
	}

	/**
	 * Return a list of elements that could not be layouted.
	 * 
	 * @return see above.
	 */
	public List getOverflow() {
		return overflow;
	}

	public boolean isReplayMode() {
		return layouter.isReplayMode();
	}

	/**
	 * Add a layouted element of the text pad.
	 * 
	 * @param element
	 *            The element
	 */
	public void layoutElement(ILayoutComponent element) {
		// Layout state is cleared so an element handed in again, for example from overflow, is
		// measured afresh.
		element.resetLayout();
		// We never layout succeeding line broken
		if (getLastElement() instanceof PDLLineStart
				&& element instanceof PDLLineStart) {
			return;
		}

		// layout a tab element. This might be delayed if we have TrailElements
		if (getLastElement() instanceof PDLTab) {
			PDLTab tab = (PDLTab) getLastElement();
			// While the tab accepts trailing elements its offset stays open, so nothing else is
			// laid out yet.
			if (tab.addTrailElement(element)) {
				return;
			}

			// too many trailing elements, compute tab offset by layouting the
			// tab immediately
			getLayouter().add(tab, false);
			setLastElement(null);
			List trailElements = tab.getTrailElements();
			Iterator it = trailElements.iterator();
			for (; it.hasNext();) {
				layoutElement((ILayoutComponent) it.next());
			}
			// Laying out the trailing elements may have set lastElement; only when none did does
			// the tab stay the reference for the next element.
			if (getLastElement() == null) {
				setLastElement(tab);
			}
		}
		if (element instanceof PDLTab) {
			// A tab right after a PDLCR is not laid out, so what follows glues right behind.
			if (getLastElement() instanceof PDLCR) {
				return;
			}
			PDLTab tab = (PDLTab) element;
			tab.setPreviousElement(getLastElement());
			// Tab offsets start from the left edge of the bounding box.
			tab.setOffset((float) getBoundingBox().getMinX());
		}

		if (element instanceof PDLCR) {
			// PDLCR is a very special element. It will not be added but
			// forces behaviour that is sometimes kind of similar to a
			// linefeed. A Tab right after a PDLCR will not align to
			// a tabstop and glue right behind. A linefeed is needed
			// to reset behavior.
			setLastElement(element);
			return;
		}

		// PDLCR returns above this after recording itself as lastElement, so a following tab sees
		// it.
		setLastElement(element);

		if (element instanceof PDLTab) {
			return;
		}

		if (element instanceof PDLTextRun) {
			getLayouter().setDirection(((PDLTextRun) element).getDirection());
		}

		// Overflow is replaced on each added element, so callers must read it after every call.
		setOverflow(getLayouter().add(element, element.isForced()));
		if (element instanceof PDLLF || element instanceof PDLFF) {
			newLine();
			// After a form feed with no overflow a PDLLineStart is reported as overflow so the
			// next area starts with its margin reset.
			if (getOverflow() == null && element instanceof PDLFF) {
				// add a linestart to reset margin.
				List overflow = new ArrayList();
				overflow.add(new PDLLineStart());
				setOverflow(overflow);
			}
		}
	}

	protected void newLine() {
		setLastElement(null);
		// Clearing lastElement first keeps a pending tab from swallowing the PDLLineStart added
		// below.
		setOverflow(getLayouter().newLine(true));
		if (getOverflow() == null) {
			layoutElement(new PDLLineStart());
		}
	}

	public void removeLast() {
		layouter.removeLast();
	}

	/**
	 * Reset the layout state
	 */
	protected void reset() {
		setOverflow(null);
	}

	/**
	 * Sets the hAlignment.
	 * 
	 * @param alignment
	 *            The hAlignment to set
	 */
	public void setHAlignment(int alignment) {
		if (alignment == CAlignment.UNDEFINED) {
			// no change
			return;
		}
		getLayouter().setPrimaryAlignment(alignment);
	}

	/**
	 * @param lastElement
	 *            The lastElement to set.
	 */
	protected void setLastElement(ILayoutComponent lastElement) {
		this.lastElement = lastElement;
	}

	/**
	 * @param x
	 * @param y
	 *            The layoutPosition to set.
	 */
	public void setLayoutPosition(float x, float y) {
		getLayouter().setLayoutPosition(x, y);
	}

	/**
	 * @param maxlines
	 */
	public void setMaxlines(int maxlines) {
		getLayouter().setMaxlines(maxlines);
	}

	/**
	 * Set the overflow.
	 * 
	 * @param overflow
	 *            The overflow to set.
	 */
	protected void setOverflow(List overflow) {
		this.overflow = overflow;
	}

	/**
	 * @param policy
	 */
	public void setPrimaryBorderPolicy(int policy) {
		layouter.setPrimaryBorderPolicy(policy);
	}

	/**
	 * @param replayMode
	 */
	public void setReplayMode(boolean replayMode) {
		layouter.setReplayMode(replayMode);
	}

	/**
	 * @param policy
	 */
	public void setSecondaryBorderPolicy(int policy) {
		layouter.setSecondaryBorderPolicy(policy);
	}

	/**
	 * Sets the vAlignment.
	 * 
	 * @param alignment
	 *            The vAlignment to set
	 */
	public void setVAlignment(int alignment) {
		getLayouter().setSecondaryAlignment(alignment);
	}

}
