package com.rentatix.application.pdf.common;

import de.obvara.cwt.environment.IGraphicsContext;
import de.obvara.pdf.pd.PDPage;
import de.obvara.pdf.rendering.page.IPageRenderer;
import de.obvara.pdf.rendering.page.PageRenderingException;
import de.obvara.pdf.tools.kernel.PDFGeometryTools;
import de.obvara.tools.yalf.api.Level;
import de.obvara.viewer.common.CommonViewerPage;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

/**
 * One page of an {@link AbstractPDFViewer}: its size in points (rotated crop box) and the
 * transformation of the page contents into the view. The viewer applies that transformation before
 * painting, so the page paints in PDF user space: a white crop box, then the viewer's page
 * renderers.
 */
public class PDFViewerPage extends CommonViewerPage<PDPage> {

	private Rectangle2D cropBox;

	public PDFViewerPage(AbstractPDFViewer viewer, PDPage page) {
		super(viewer, page);
	}

	/**
	 * The crop box of the page (PDF user space).
	 */
	public Rectangle2D getCropBox() {
		return cropBox;
	}

	@Override
	public double getDpi() {
		// PDF user space has 72 units per inch
		return 72;
	}

	@Override
	protected int getModelIndex() {
		return getImpl().getNodeIndex();
	}

	@Override
	protected void init() {
		PDPage page = getImpl();
		AffineTransform tx = new AffineTransform();
		// Normalizing makes width and height non-negative, whatever corner order the crop box was
		// stored in.
		cropBox = page.getCropBox().toNormalizedRectangle();
		PDFGeometryTools.adjustTransform(tx, PDFGeometryTools.normalizeRotate(page.getRotate()), cropBox);
		// the rotated crop box extent is the page size
		double[] p = new double[] { cropBox.getWidth(), cropBox.getHeight() };
		// deltaTransform leaves out the translation. A quarter turn swaps the extent, so a 612 by
		// 792 crop box gives 792 by 612, possibly with a negative sign; hence the absolute values.
		tx.deltaTransform(p, 0, p, 0, 1);
		setWidth(Math.abs(p[0]));
		setHeight(Math.abs(p[1]));
		// transformation "into" pdf: y grows downwards on the screen
		AffineTransform pageTx = getTransform();
		// Together with the next line this maps (x, y) to (x, height - y): a PDF y of 0 lands at
		// the bottom of the view, a y of height at the top.
		pageTx.scale(1, -1);
		pageTx.translate(0, -getHeight());
		// Concatenated last, so the rotation and crop box offset apply to page coordinates before
		// the flip.
		pageTx.concatenate(tx);
	}

	@Override
	public boolean isValid() {
		return getImpl().isValid();
	}

	/**
	 * Typed access to the viewer.
	 */
	public AbstractPDFViewer myViewer() {
		return (AbstractPDFViewer) getViewer();
	}

	/**
	 * The fast pass shows the blank page only.
	 */
	@Override
	public void paintFast(IGraphicsContext g) {
		paintPaper(g);
	}

	/**
	 * The viewer has already applied the page transformation, so the crop box is filled in PDF
	 * user space.
	 */
	protected void paintPaper(IGraphicsContext g) {
		g.setBackgroundColor(Color.WHITE);
		g.fill(cropBox);
	}

	@Override
	public void paintSlow(IGraphicsContext g) {
		paintPaper(g);
		render(g);
	}

	/**
	 * Runs the viewer's page renderers in their order; each starts with the same clip and
	 * transformation, and a failing renderer is logged and skipped.
	 */
	@Override
	public void render(IGraphicsContext g) {
		PDPage page = getImpl();
		for (IPageRenderer pageRenderer : myViewer().getPageRenderers()) {
			// Saved per renderer and restored in finally, even after a failure, so no renderer
			// inherits another's clip or transformation.
			Shape lastClip = g.getClip();
			AffineTransform lastTransform = g.getTransform();
			try {
				pageRenderer.renderPage(page, myViewer().getRenderingOptions(), g);
			} catch (PageRenderingException e) {
				PACKAGE.Log.log(Level.WARN, "error rendering page", e); //$NON-NLS-1$
			} catch (RuntimeException e) {
				PACKAGE.Log.log(Level.WARN, "error rendering page", e); //$NON-NLS-1$
			} finally {
				g.setTransform(lastTransform);
				g.setClip(lastClip);
			}
		}
	}
}
