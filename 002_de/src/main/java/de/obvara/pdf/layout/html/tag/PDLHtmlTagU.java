/*
 * Underlines text within the parent's element, which it reuses as its own. If the superclass
 * returns the pad's own format instance, it is copied first, so the underline does not leak into
 * the pad's format.
 */
package de.obvara.pdf.layout.html.tag;

import de.obvara.html.IHtmlTag;
import de.obvara.pdf.layout.html.parser.PDLHtmlHandler;
import de.obvara.pdf.layout.html.parser.PDLHtmlTag;
import de.obvara.pdf.layout.pad.IPDLTextPad;
import de.obvara.pdf.layout.pad.PDLTextFormat;

public class PDLHtmlTagU extends PDLHtmlTag {

	protected PDLHtmlTagU(PDLHtmlHandler handler, PDLHtmlTag parent,
			IHtmlTag target) {
		super(handler, parent, target, parent.getHtmlElement());
	}

	@Override
	protected PDLTextFormat startedCustomizeTextFormat(IPDLTextPad pad) {
		PDLTextFormat format = super.startedCustomizeTextFormat(pad);
		if (pad.getTextFormat() == format) {
			format = format.copy();
		}
		format.setUnderline(true);
		return format;
	}

}
