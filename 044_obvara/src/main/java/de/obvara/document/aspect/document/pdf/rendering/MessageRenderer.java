/*
 * Draws a text message in black over a white fill. It stands in for a page image on errors and
 * timeouts. The constructor used picks the image size: page-based details take the page's rendered
 * size, and plain details take a fixed A4-sized page.
 */
package de.obvara.document.aspect.document.pdf.rendering;

import de.obvara.document.aspect.type.rendering.RenderingParameters;
import com.rentatix.document.pdf.PDFDocument;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

public class MessageRenderer extends JavaRenderer {

	private String message;

	public MessageRenderer(String message, ImageDetails imageDetails) {
		super(imageDetails);
		this.message = message;
	}

	public MessageRenderer(String message, PDFDocument document, int pageIndex, RenderingParameters renderParams) {
		this(message, new PageBasedImageDetails(document, pageIndex, renderParams));
	}

	public MessageRenderer(String message, RenderingParameters renderParams) {
		this(message, new PlainImageDetails(renderParams));
	}

	@Override
	public void renderContent(final Graphics2D graphics) {
		graphics.setBackground(Color.WHITE);
		graphics.fill(new Rectangle2D.Double(0, 0, getImageDetails().getImageDimension().width, getImageDetails()
				.getImageDimension().height));
		graphics.setColor(Color.BLACK);

		double scale = getImageDetails().getScale();

		Font font = graphics.getFont();
		// The current font size is multiplied by the scale and truncated. For example, 12 at a
		// scale of 1.5 gives 18.
		font = new Font(font.getFontName(), font.getStyle(), (int) (font.getSize() * scale));
		graphics.setFont(font);
		// The text starts 100*scale from the left, with its baseline 100*scale above the bottom,
		// clamped at 0. At scale 1 and height 842 this is (100, 742).
		graphics.drawString(message, (int) (100 * scale),
				Math.max(getImageDetails().getImageDimension().height - (int) (100 * scale), 0));
	}
}
