/*
 * Wraps one PDF page for the viewer. init sizes the page from its rotated crop box and builds the
 * page transform. render then replays each renderer of the owning PDFViewer through that
 * transform.
 */
package de.obvara.viewer.pdf;

import de.obvara.cwt.environment.IGraphicsContext;
import de.obvara.pdf.pd.PDPage;
import de.obvara.pdf.rendering.page.IPageRenderer;
import de.obvara.pdf.rendering.page.PageRenderingException;
import de.obvara.pdf.tools.kernel.PDFGeometryTools;
import de.obvara.viewer.common.CommonViewerPage;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

/**
 * A wrapper for a single PDF page.
 * 
 */
public class PDFViewerPage extends CommonViewerPage<PDPage> {
	PDFViewerPage(PDFViewer viewer, int index) {
		super(viewer, index);
	}

	@Override
	public double getDpi() {
		// PDF user space has 72 units per inch, so the sizes set in init are already at this
		// resolution.
		return 72; // - PDF always works the same...
	}

	@Override
	protected void init() {
		PDPage page = getImpl();
		AffineTransform tx = new AffineTransform();
		Rectangle2D box = page.getCropBox().toNormalizedRectangle();
		PDFGeometryTools.adjustTransform(tx,
				PDFGeometryTools.normalizeRotate(page.getRotate()), box);
		double[] p = new double[] { box.getWidth(), box.getHeight() };
		// Only the linear part of the rotation is applied to the box size, so a rotation of 90
		// degrees turns 612 by 792 into 792 and 612 in magnitude, with signs set by the rotation
		// direction. That is why the absolute values are taken below.
		tx.deltaTransform(p, 0, p, 0, 1);
		setWidth(p[0] >= 0 ? p[0] : 0 - p[0]);
		setHeight(p[1] >= 0 ? p[1] : 0 - p[1]);
		AffineTransform pageTx = getTransform();
		// transformation "into" pdf, not out from it
		pageTx.scale(1, -1);
		// Together with the scale above, the combined map is y' = height - y, so PDF y=0 lands on
		// the bottom edge at canvas y=height. The rotation transform is concatenated last, so it
		// acts on page points first.
		pageTx.translate(0, -getHeight());
		pageTx.concatenate(tx);
	}

	@Override
	public boolean isValid() {
		return getImpl().isValid();
	}

	/**
	 * Convenience method for a typed access to the viewer.
	 * 
	 * @return The own viewer instance as a {@link PDFViewer}
	 */
	public PDFViewer myViewer() {
		return (PDFViewer) getViewer();
	}

	public void render(IGraphicsContext g) {
		PDFViewer viewer = myViewer();
		PDPage page = getImpl();
		// Each renderer starts from the saved graphics state plus the page transform, and its clip
		// and transform are restored afterwards. A renderer's changes or failure therefore do not
		// reach the next one, and a PageRenderingException skips only that renderer.
		for (IPageRenderer pageRenderer : viewer.getPageRenderers()) {
			Shape lastClip = g.getClip();
			AffineTransform lastTransform = g.getTransform();
			try {
				g.transform(getTransform());
				pageRenderer.renderPage(page, null, g);
			} catch (PageRenderingException e) {
				e.printStackTrace();
			} finally {
				g.setTransform(lastTransform);
				g.setClip(lastClip);
			}
		}
	}

}
