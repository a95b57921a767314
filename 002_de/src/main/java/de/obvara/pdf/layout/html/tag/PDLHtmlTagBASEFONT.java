/*
 * Replaces the handler's current text format with one whose font comes from the face attribute and
 * whose size comes from the size attribute, both resolved against a copy of the active pad's
 * format. The change is made once when the tag starts, not through the per-tag text format hook
 * that the FONT tag uses.
 */
package de.obvara.pdf.layout.html.tag;

import de.obvara.html.IHtmlTag;
import de.obvara.pdf.font.PDFont;
import de.obvara.pdf.layout.html.parser.PDLHtmlHandler;
import de.obvara.pdf.layout.html.parser.PDLHtmlTag;
import de.obvara.pdf.layout.html.parser.PDLHtmlTools;
import de.obvara.pdf.layout.pad.PDLTextFormat;
import de.obvara.pdf.layout.parser.PDLParseException;
import de.obvara.tools.yalf.api.Level;
import de.obvara.tools.yalf.common.LogTools;

/*
 * This base font tag changes the font of the actual text pad
 * 
 */
public class PDLHtmlTagBASEFONT extends PDLHtmlTag {

	protected PDLHtmlTagBASEFONT(PDLHtmlHandler handler, PDLHtmlTag parent,
			IHtmlTag tag) {
		super(handler, parent, tag, parent.getHtmlElement());
	}

	@Override
	public void started() throws PDLParseException {
		super.started();
		PDLTextFormat textFormat = getPDEParser().getPad().getTextFormat()
				.copy();
		String strFace = getHtmlTag().getAttribute("face");
		PDFont font = PDLHtmlTools.getFont(getPDEHandler().getPDEParser()
				.getFontFactory(), textFormat.getFont(), strFace);
		// When the face cannot be resolved only a warning is logged; the size attribute is then
		// ignored as well and the handler's format stays untouched.
		if (font == null) {
			LogTools.getLogger(getClass()).log(Level.WARN,
					"font '" + strFace + "' not available");
		} else {
			textFormat.setFont(font);
			String strSize = getHtmlTag().getAttribute("size");
			textFormat.setFontSize(PDLHtmlTools.getFontSize(textFormat
					.getFontSize(), strSize));
			getPDEHandler().setTextFormat(textFormat);
		}
	}
}
