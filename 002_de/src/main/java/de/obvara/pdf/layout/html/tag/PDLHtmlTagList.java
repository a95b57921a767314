package de.obvara.pdf.layout.html.tag;

import de.obvara.html.IHtmlTag;
import de.obvara.html.IHtmlTagImpl;
import de.obvara.pdf.layout.html.parser.PDLHtmlHandler;
import de.obvara.pdf.layout.html.parser.PDLHtmlTag;
import de.obvara.pdf.layout.parser.PDLParseException;

/**
 * Base of the list tags: each list item ("li") starts on a new line with the item description
 * (a bullet or a number) of the list.
 */
public abstract class PDLHtmlTagList extends PDLHtmlTag {

	private static final String TAG_LI = "li"; //$NON-NLS-1$

	protected PDLHtmlTagList(PDLHtmlHandler handler, PDLHtmlTag parent, IHtmlTag htmlTag) {
		// The list shares its parent's HTML element, so the parent must not be null.
		super(handler, parent, htmlTag, parent.getHtmlElement());
	}

	/**
	 * The description shown before the next list item.
	 */
	protected abstract String getListItemDescription();

	@Override
	protected boolean isBlock() {
		return true;
	}

	@Override
	public void start(IHtmlTagImpl tag) throws PDLParseException {
		super.start(tag);
		// Only the "li" children among parsed tags get a description; any other child gets the
		// default start only.
		if (!(tag instanceof PDLHtmlTag)) {
			return;
		}
		String name = ((PDLHtmlTag) tag).getHtmlTag().getName();
		if (!TAG_LI.equalsIgnoreCase(name)) {
			return;
		}
		// Each item starts on its own line before its description is emitted.
		endCurrentLine(false);
		// The trailing blank separates the description from the item text.
		char[] description = (getListItemDescription() + " ").toCharArray(); //$NON-NLS-1$
		getPDEParser().textContent(description, 0, description.length);
	}
}
