package de.obvara.layout;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.awt.geom.Rectangle2D;
import java.util.List;

import org.junit.jupiter.api.Test;

class TextLayouterTest {

	@Test
	void wrapsIntoLinesFromTheTopAndCentersThem() {
		// The box is 100 wide and 30 high. Its y axis grows upward, so the first line sits at the
		// top.
		TextLayouter layouter = new TextLayouter(new Rectangle2D.Float(0, 0, 100, 30));
		layouter.setPrimaryAlignment(CAlignment.CENTER);
		LayoutPrimitive a = new LayoutPrimitive(40, 10);
		LayoutPrimitive b = new LayoutPrimitive(40, 10);
		LayoutPrimitive c = new LayoutPrimitive(40, 10);
		assertNull(layouter.add(a, false));
		assertNull(layouter.add(b, false));
		assertNull(layouter.add(c, false));
		assertNull(layouter.close());
		// first line: a and b centred in 100, at the top of the box
		assertEquals(10f, a.getMinX());
		// a and b are 80 wide together, so (100 - 80) / 2 = 10 is left on each side, and b starts
		// at 10 + 40 = 50.
		assertEquals(50f, b.getMinX());
		// Top line: 30 box height minus 10 line height gives minY 20.
		assertEquals(20f, a.getMinY());
		// c did not fit behind b and went into the second line
		assertEquals(30f, c.getMinX());
		assertEquals(10f, c.getMinY());
		assertEquals(2, layouter.getLayoutContainer().size());
	}

	@Test
	void reportsWhatDoesNotFitAFixedBoxOrTheLineLimit() {
		TextLayouter layouter = new TextLayouter(new Rectangle2D.Float(0, 0, 100, 30));
		// With one line allowed, a second 60-wide piece cannot go behind the first (120 > 100) and
		// has nowhere to wrap.
		layouter.setMaxlines(1);
		layouter.add(new LayoutPrimitive(60, 10), false);
		LayoutPrimitive second = new LayoutPrimitive(60, 10);
		List overflow = layouter.add(second, false);
		assertEquals(1, overflow.size());
		assertSame(second, overflow.get(0));

		TextLayouter low = new TextLayouter(new Rectangle2D.Float(0, 0, 100, 5));
		// A piece 10 high does not fit a box 5 high and comes back as overflow.
		assertEquals(1, low.add(new LayoutPrimitive(10, 10), false).size());
		// forced, it is placed anyway and the result says so with an empty list
		assertEquals(0, low.add(new LayoutPrimitive(10, 10), true).size());
	}

	@Test
	void justifiesARightToLeftLineFromTheRight() {
		TextLayouter layouter = new TextLayouter(new Rectangle2D.Float(0, 0, 100, 30));
		layouter.setPrimaryAlignment(CAlignment.JUSTIFY);
		layouter.setDirection(CDirection.DESCENDING);
		LayoutPrimitive a = new LayoutPrimitive(20, 10);
		LayoutPrimitive b = new LayoutPrimitive(20, 10);
		LayoutPrimitive c = new LayoutPrimitive(20, 10);
		layouter.add(a, false);
		layouter.add(b, false);
		layouter.add(c, false);
		// does not fit behind c: the first line breaks softly and is justified
		layouter.add(new LayoutPrimitive(50, 10), false);
		layouter.close();
		// right to left: a at the right edge, b in the middle, c at the left edge
		assertEquals(80f, a.getMinX());
		assertEquals(40f, b.getMinX());
		assertEquals(0f, c.getMinX());
	}
}
