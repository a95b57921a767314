/*
 * Switches the text format inherited from the enclosing tag to the bold variant of its current
 * font, and keeps the font as it is when the font factory has no bold variant.
 */
package de.obvara.pdf.layout.html.tag;

import de.obvara.html.IHtmlTag;
import de.obvara.pdf.font.outlet.FontFactoryException;
import de.obvara.pdf.layout.html.parser.PDLHtmlHandler;
import de.obvara.pdf.layout.html.parser.PDLHtmlTag;
import de.obvara.pdf.layout.pad.IPDLTextPad;
import de.obvara.pdf.layout.pad.PDLTextFormat;

/**
 * bold font
 * 
 */
public class PDLHtmlTagB extends PDLHtmlTag {

	protected PDLHtmlTagB(PDLHtmlHandler handler, PDLHtmlTag parent,
			IHtmlTag tag) {
		super(handler, parent, tag, parent.getHtmlElement());
	}

	@Override
	protected PDLTextFormat startedCustomizeTextFormat(IPDLTextPad pad) {
		PDLTextFormat pdeTextFormat = super.startedCustomizeTextFormat(pad);
		// The pad's own format object is copied before it is changed, so the bold font does not
		// leak into text outside this tag.
		if (pad.getTextFormat() == pdeTextFormat) {
			pdeTextFormat = pdeTextFormat.copy();
		}
		try {
			pdeTextFormat.setFont(getFontFactory().getBoldFlavor(
					pdeTextFormat.getFont()));
		} catch (FontFactoryException e) {
			// no bold variant of this font available, keep the font
		}
		return pdeTextFormat;
	}

}
