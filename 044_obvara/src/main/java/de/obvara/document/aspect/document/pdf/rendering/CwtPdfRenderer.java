/*
 * Renders one PDF page into a Java2D graphics context. The transform moves the origin to the image
 * bottom, flips y with the page scale and applies the page rotation, all taken from
 * PageBasedImageDetails. The page content renderer runs first and the field content renderer
 * second, both on one CWT wrapper of the same graphics. A renderer that throws is logged and
 * skipped, and the transform is reset after each renderer so the next one starts from the same
 * base.
 */
package de.obvara.document.aspect.document.pdf.rendering;

import de.obvara.cwt.awt.environment.CwtAwtGraphicsContext;
import de.obvara.cwt.environment.IGraphicsContext;
import de.obvara.document.aspect.type.rendering.RenderingParameters;
import com.rentatix.document.pdf.PDFDocument;
import de.obvara.pdf.rendering.misc.FieldContentRenderer;
import de.obvara.pdf.rendering.misc.PageContentRenderer;
import de.obvara.pdf.rendering.page.IPageRenderer;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CwtPdfRenderer extends JavaRenderer {
	private static final Logger Log = LoggerFactory
			.getLogger(CwtPdfRenderer.class);

	public CwtPdfRenderer(PDFDocument document, int pageIndex,
			RenderingParameters renderParams) {
		super(new PageBasedImageDetails(document, pageIndex, renderParams));
	}

	/**
	 * The cast holds because the only constructor always passes PageBasedImageDetails.
	 */
	@Override
	public PageBasedImageDetails getImageDetails() {
		return (PageBasedImageDetails) super.getImageDetails();
	}

	@Override
	protected void renderContent(Graphics2D graphics) {
		// Translating by the image height and then scaling y by a negative factor puts PDF y = 0
		// on the bottom row of the image.
		graphics.translate(0, getImageDetails().getImageDimension().height);
		graphics.scale(getImageDetails().getScale(),
				-getImageDetails().getScale());
		graphics.transform(getImageDetails().getRotateTransform());

		IPageRenderer[] pageRenderers = new IPageRenderer[] {
				new PageContentRenderer(), new FieldContentRenderer() };
		IGraphicsContext cwtGraphics = new CwtAwtGraphicsContext(graphics);
		// Captured after the page setup so that the reset below restores the page transform, not
		// the identity.
		AffineTransform transform = graphics.getTransform();
		for (IPageRenderer renderer : pageRenderers) {
			try {
				renderer.renderPage(getImageDetails().getPage(), null,
						cwtGraphics);
			} catch (Exception ex) {
				Log.warn("Error rendering page", ex);
			}
			// Runs even after a failure, so changes left by one renderer never carry over into the
			// next.
			cwtGraphics.setTransform(transform);
		}
	}

}
