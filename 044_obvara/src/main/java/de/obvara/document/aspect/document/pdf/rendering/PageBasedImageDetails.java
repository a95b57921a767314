/*
 * Image details for one PDF page. It looks up the page and keeps its crop box and page-space
 * transform. The image size is the crop box extent after rotation, multiplied by the scale.
 */
package de.obvara.document.aspect.document.pdf.rendering;

import de.obvara.document.aspect.type.rendering.RenderingParameters;
import com.rentatix.document.pdf.PDFDocument;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDPage;
import de.obvara.pdf.tools.kernel.PDFGeometryTools;

import java.awt.Dimension;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.Objects;

public class PageBasedImageDetails extends ImageDetails {

	private PDFDocument document;
	private PDPage page;
	private int pageIndex;
	private Rectangle2D pageRect;
	private AffineTransform rotateTransform;

	public PageBasedImageDetails(PDFDocument document, int pageIndex, RenderingParameters renderParams) {
		super(renderParams);

		this.document = Objects.requireNonNull(document);
		this.pageIndex = pageIndex;

		final PDDocument pdfDocument = document.getImpl();
		// The index goes to the page tree unchanged, and a null result is rejected below.
		this.page = pdfDocument.getPageTree().getPageAt(pageIndex);
		if (page == null) {
			throw new IllegalArgumentException("invalid page index " + pageIndex);
		}
		this.pageRect = page.getCropBox().toNormalizedRectangle();
		this.rotateTransform = PDFGeometryTools.createPageSpace(page);

		// page extent after rotation, as absolute values
		double[] pageData = new double[] { pageRect.getWidth(), pageRect.getHeight() };
		// deltaTransform ignores translation, so only rotation and scaling change the extent. A
		// 90° rotation swaps the width and height and can make one of them negative.
		getRotateTransform().deltaTransform(pageData, 0, pageData, 0, 1);
		// Takes absolute values because rotation can flip the signs.
		double width = pageData[0] >= 0 ? pageData[0] : 0 - pageData[0];
		double height = pageData[1] >= 0 ? pageData[1] : 0 - pageData[1];
		// For example, a 595 by 842 crop box rotated 90° at scale 2 gives an image of 1684 by
		// 1190.
		setImageDimension(new Dimension((int) Math.round(width * getScale()), (int) Math.round(height * getScale())));
	}

	public PDFDocument getDocument() {
		return document;
	}
	
	public PDPage getPage() {
		return page;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public AffineTransform getRotateTransform() {
		return rotateTransform;
	}


}
