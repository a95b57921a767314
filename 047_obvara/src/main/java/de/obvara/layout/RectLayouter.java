/*
 * Stores the rectangle a layouter fills; getBoundingBox returns that same object, so changes made
 * through it persist.
 */
package de.obvara.layout;

import java.awt.geom.Rectangle2D;

public abstract class RectLayouter extends Layouter {
    private Rectangle2D boundingBox;

    public RectLayouter(Rectangle2D boundingBox) {
        this.boundingBox = boundingBox;
    }

    public Rectangle2D getBoundingBox() {
        return boundingBox;
    }
}
