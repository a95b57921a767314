package de.obvara.pdf.tools.application;

import java.awt.geom.Rectangle2D;

import de.obvara.pdf.content.CSContent;
import de.obvara.pdf.content.CSOperation;
import de.obvara.pdf.content.CSOperators;
import de.obvara.pdf.content.common.CSCreator;
import de.obvara.pdf.cos.COSFixed;
import de.obvara.pdf.font.PDFont;
import de.obvara.pdf.font.PDFontTools;
import de.obvara.pdf.font.PDFontType1;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDExtGState;
import de.obvara.pdf.pd.PDPage;

/**
 * Puts a text diagonally across each page of a document, in light gray and (by default) half
 * transparent, over the page content.
 */
public class SimpleWaterMark {

	private final PDDocument document;

	private float nonStrokingAlpha = 0.5f;

	private float strokingAlpha = 0.5f;

	private final String text;

	public SimpleWaterMark(PDDocument document, String text) {
		this.document = document;
		this.text = text;
	}

	/**
	 * Mark all pages.
	 */
	public void doIt() {
		// A null or empty text leaves the document unchanged.
		if (text == null || text.isEmpty()) {
			return;
		}
		PDFont font = PDFontTools.createBuiltinFont(PDFontType1.FONT_Helvetica_Bold);
		PDExtGState gstate = PDExtGState.META.createNew();
		// CA is the stroking alpha and ca the non-stroking alpha. One state object is shared by
		// all pages.
		gstate.cosSetField(PDExtGState.DK_CA, COSFixed.create(strokingAlpha));
		gstate.cosSetField(PDExtGState.DK_ca, COSFixed.create(nonStrokingAlpha));
		for (PDPage page = document.getPageTree().getFirstPage(); page != null; page = page
				.getNextPage()) {
			markPage(page, font, gstate);
		}
	}

	public float getNonStrokingAlpha() {
		return nonStrokingAlpha;
	}

	public float getStrokingAlpha() {
		return strokingAlpha;
	}

	public String getText() {
		return text;
	}

	protected void markPage(PDPage page, PDFont font, PDExtGState gstate) {
		Rectangle2D box = page.getCropBox().toNormalizedRectangle();
		// the page content gets its own graphics state, so it can't change the mark
		CSContent before = CSContent.createNew();
		before.addOperation(new CSOperation(CSOperators.CSO_q));
		page.prependContentStream(before);
		CSContent after = CSContent.createNew();
		// Paired with the q prepended before, so the page content ends in the graphics state it
		// started with.
		after.addOperation(new CSOperation(CSOperators.CSO_Q));
		page.addContentStream(after);

		double diagonal = Math.hypot(box.getWidth(), box.getHeight());
		// width1000 is the text width per unit of font size. The divisor is at least 1 and the
		// size at most 200. Example: a 612 x 792 box has a diagonal of about 1001; width1000 = 5
		// gives 1001 * 0.8 / 5, about 160.
		float width1000 = PDFontTools.getTextWidth(font, 1000, text) / 1000f;
		// the text takes about 80 percent of the diagonal
		float size = (float) Math.min(200, diagonal * 0.8 / Math.max(width1000, 1f));
		float textWidth = PDFontTools.getTextWidth(font, size, text);
		// The angle of the box diagonal, lower left to upper right.
		double angle = Math.atan2(box.getHeight(), box.getWidth());
		float cos = (float) Math.cos(angle);
		float sin = (float) Math.sin(angle);

		CSCreator creator = CSCreator.createNew(page);
		creator.saveState();
		creator.setExtendedState(null, gstate);
		creator.setNonStrokeColorGray(0.5f);
		creator.setStrokeColorGray(0.5f);
		// Rotates by that angle about the box center, which becomes the origin.
		creator.transform(cos, sin, -sin, cos, (float) box.getCenterX(), (float) box.getCenterY());
		creator.textBegin();
		creator.textSetFont(null, font, size);
		// Centers the text on the origin horizontally; lowering the baseline by a third of the
		// size roughly centers it vertically.
		creator.textMoveTo(-textWidth / 2, -size / 3);
		creator.textShow(text);
		creator.textEnd();
		creator.restoreState();
		creator.close();
	}

	public void setNonStrokingAlpha(float nonStrokingAlpha) {
		this.nonStrokingAlpha = nonStrokingAlpha;
	}

	public void setStrokingAlpha(float strokingAlpha) {
		this.strokingAlpha = strokingAlpha;
	}
}
