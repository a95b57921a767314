/*
 * Wraps a PDLImage as an appearance element, taking its bounding box from the image.
 */
package com.rentatix.security.method.pdf.signing.decorator;

import de.obvara.pdf.content.ICSDevice;
import de.obvara.pdf.layout.element.PDLImage;
import de.obvara.pdf.signature.appearance.AppearanceElement;
import de.obvara.tools.enumeration.common.LayoutOptions;

import java.awt.geom.Rectangle2D;

public class GraphicsElement extends AppearanceElement {

    private PDLImage graphics;

    public GraphicsElement(PDLImage graphics, LayoutOptions appearanceOptions) {
        super(appearanceOptions);
        this.graphics = graphics;
    }

    public Rectangle2D getBoundingBox() {
        return graphics.getBoundingBox();
    }

    public PDLImage getGraphics() {
        return graphics;
    }

    @Override
    public void writeOn(ICSDevice content, Rectangle2D bounds) {
        // The transform that maps the element into bounds is written before the image, so the
        // image is drawn in that space.
        writeTransformOn(content, bounds);
        graphics.writeOn(content);
    }

}
