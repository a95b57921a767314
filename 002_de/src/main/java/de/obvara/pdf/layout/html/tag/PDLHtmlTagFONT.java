/*
 * Changes the inherited text format to the font named by the face attribute and the size given by
 * the size attribute, using the parent's format as the base.
 */
package de.obvara.pdf.layout.html.tag;

import de.obvara.html.IHtmlTag;
import de.obvara.pdf.font.PDFont;
import de.obvara.pdf.layout.html.parser.PDLHtmlHandler;
import de.obvara.pdf.layout.html.parser.PDLHtmlTag;
import de.obvara.pdf.layout.html.parser.PDLHtmlTools;
import de.obvara.pdf.layout.pad.IPDLTextPad;
import de.obvara.pdf.layout.pad.PDLTextFormat;
import de.obvara.tools.yalf.api.Level;
import de.obvara.tools.yalf.common.LogTools;

public class PDLHtmlTagFONT extends PDLHtmlTag {

	protected PDLHtmlTagFONT(PDLHtmlHandler handler, PDLHtmlTag parent,
			IHtmlTag tag) {
		super(handler, parent, tag, parent.getHtmlElement());
	}

	@Override
	protected PDLTextFormat startedCustomizeTextFormat(IPDLTextPad pad) {
		PDLTextFormat pdeTextFormat = super.startedCustomizeTextFormat(pad);
		// Copies the format when the superclass returned the pad's own object, so the change stays
		// inside this tag.
		if (pad.getTextFormat() == pdeTextFormat) {
			pdeTextFormat = pdeTextFormat.copy();
		}
		String strFace = getHtmlTag().getAttribute("face");
		PDFont font = PDLHtmlTools.getFont(getPDEHandler().getPDEParser()
				.getFontFactory(), pdeTextFormat.getFont(), strFace);
		// An unknown face only logs a warning; the size attribute is applied whether or not the
		// face was found.
		if (font != null) {
			pdeTextFormat.setFont(font);
		} else {
			LogTools.getLogger(getClass()).log(Level.WARN,
					"font '" + strFace + "' not available");
		}
		String strSize = getHtmlTag().getAttribute("size");
		pdeTextFormat.setFontSize(PDLHtmlTools.getFontSize(pdeTextFormat
				.getFontSize(), strSize));
		return pdeTextFormat;
	}
}
