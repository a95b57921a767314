package de.obvara.layout;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.geom.Rectangle2D;

import org.junit.jupiter.api.Test;

class LinearLayouterTest {

	@Test
	void startsAtTheBoxEdgeAgainWhenItsOnlyComponentIsRemoved() {
		LinearLayouter layouter = new LinearLayouter(new Rectangle2D.Float(10, 20, 100, 30));
		layouter.setDirection(CDirection.DESCENDING);
		layouter.add(new LayoutPrimitive(40, 10), false);
		layouter.removeLast();
		LayoutPrimitive next = new LayoutPrimitive(30, 10);
		assertNull(layouter.add(next, false));
		// right to left: the next component ends at the right edge of the box
		assertEquals(80f, next.getMinX());
		assertEquals(20f, next.getMinY());
	}
}
