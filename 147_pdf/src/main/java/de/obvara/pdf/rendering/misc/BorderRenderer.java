package de.obvara.pdf.rendering.misc;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.util.Map;

import de.obvara.cwt.environment.IGraphicsContext;
import de.obvara.pdf.pd.PDPage;
import de.obvara.pdf.rendering.PDFBoxTools;
import de.obvara.pdf.rendering.page.AbstractPageRenderer;
import de.obvara.pdf.rendering.page.PageRenderingException;

/**
 * Draws a thin gray frame around the crop box of a page.
 */
public class BorderRenderer extends AbstractPageRenderer {

	private Color color = Color.GRAY;

	public BorderRenderer() {
		super();
	}

	public Color getColor() {
		return color;
	}

	@Override
	public void renderPage(PDPage page, Map<String, String> options, IGraphicsContext ctx)
			throws PageRenderingException {
		Rectangle2D box = page.getCropBox().toNormalizedRectangle();
		// The stroke width is divided by the device scale so the frame stays one device pixel
		// wide; at scale 2 the width is 0.5 user units.
		float scale = PDFBoxTools.getScale(ctx.getTransform());
		// one device pixel wide
		ctx.setStroke(new BasicStroke(1f / scale));
		ctx.setForegroundColor(color);
		ctx.draw(box);
	}

	public void setColor(Color color) {
		this.color = color;
	}
}
