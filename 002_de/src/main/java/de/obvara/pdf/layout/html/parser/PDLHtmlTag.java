package de.obvara.pdf.layout.html.parser;

import de.obvara.html.IHtmlTag;
import de.obvara.html.IHtmlTagImpl;
import de.obvara.html.IStyle;
import de.obvara.layout.CAlignment;
import de.obvara.pdf.font.PDFont;
import de.obvara.pdf.font.outlet.FontFactoryException;
import de.obvara.pdf.font.outlet.IFontFactory;
import de.obvara.pdf.layout.html.model.HtmlColor;
import de.obvara.pdf.layout.html.model.HtmlElement;
import de.obvara.pdf.layout.html.model.TableSegment;
import de.obvara.pdf.layout.pad.IPDLTextPad;
import de.obvara.pdf.layout.pad.PDLLayouter;
import de.obvara.pdf.layout.pad.PDLParagraphFormat;
import de.obvara.pdf.layout.pad.PDLTextFormat;
import de.obvara.pdf.layout.pad.PDLTextPad;
import de.obvara.pdf.layout.parser.PDLParseException;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Lays out one HTML tag of a document parsed by {@link PDLHtmlHandler}.
 * <p>
 * When started, a tag may break the line (block, paragraph, break), create a pad of its own (for
 * example a table cell) and customize the text format, paragraph format and layouter of the pad
 * it writes into; the changes to the formats are taken back when it ends. Its text is laid out by
 * the parser. The tag's style comes from its "style" attribute and the style sheet of the
 * handler.
 */
public class PDLHtmlTag implements IHtmlTagImpl {

	/**
	 * The CSS declarations of a tag.
	 */
	protected static class Style implements IStyle {

		private final Map<String, String> properties = new LinkedHashMap<>();

		public Style() {
			super();
		}

		/**
		 * Add the declarations of <code>declarations</code> ("name: value; ...").
		 */
		public void define(String declarations) {
			if (declarations == null) {
				return;
			}
			StringTokenizer tokens = new StringTokenizer(declarations, ";"); //$NON-NLS-1$
			while (tokens.hasMoreTokens()) {
				String declaration = tokens.nextToken();
				int colon = declaration.indexOf(':');
				if (colon < 0) {
					continue;
				}
				String name = declaration.substring(0, colon).trim().toLowerCase(Locale.ROOT);
				String value = declaration.substring(colon + 1).trim();
				// "!important" is dropped and gives no priority; only the order of definition
				// decides.
				if (value.toLowerCase(Locale.ROOT).endsWith("!important")) { //$NON-NLS-1$
					value = value.substring(0, value.length() - "!important".length()).trim(); //$NON-NLS-1$
				}
				// Declarations without a name or a value are ignored.
				if (!name.isEmpty() && !value.isEmpty()) {
					// A later value replaces an earlier one of the same name. Because the style
					// sheet is defined first, the "style" attribute wins.
					properties.put(name, value);
				}
			}
		}

		@Override
		public String getPropertyValue(String name) {
			return properties.get(name);
		}

		@Override
		public List<String> getPropertyValues(String name) {
			// The value split at white space; an empty list when the property is missing.
			String value = getPropertyValue(name);
			if (value == null) {
				return Collections.emptyList();
			}
			List<String> values = new ArrayList<>();
			StringTokenizer tokens = new StringTokenizer(value);
			while (tokens.hasMoreTokens()) {
				values.add(tokens.nextToken());
			}
			return values;
		}
	}

	private boolean afterTextLine = false;

	private final PDLHtmlHandler handler;

	private final HtmlElement htmlElement;

	private final IHtmlTag htmlTag;

	/**
	 * Set only by tags that create a pad of their own; then it is the pad they write into.
	 */
	private IPDLTextPad localPad;

	/**
	 * The pad whose formats were changed when the tag started.
	 */
	private IPDLTextPad customizedPad;

	private boolean padCreated = false;

	private final PDLHtmlTag parent;

	private IPDLTextPad previousParserPad;

	private PDLParagraphFormat previousParagraphFormat;

	private PDLTextFormat previousTextFormat;

	private Style style;

	public PDLHtmlTag(PDLHtmlHandler handler, PDLHtmlTag parent, IHtmlTag htmlTag, HtmlElement htmlElement) {
		super();
		this.handler = handler;
		this.parent = parent;
		this.htmlTag = htmlTag;
		this.htmlElement = htmlElement;
	}

	/**
	 * Called when the child tag <code>tag</code> has ended.
	 */
	public void end(IHtmlTagImpl tag) throws PDLParseException {
		// nothing by default
	}

	/**
	 * Called when the tag ends: a block ends its line, the formats changed when it started are
	 * taken back and a pad of its own is given up.
	 */
	public void ended() throws PDLParseException {
		if (isBlock() || isParagraph()) {
			// Ends a non-empty line only, so no blank line is added.
			endCurrentLine(false);
		}
		if (isParagraph()) {
			getPDEParser().setParagraphFound(true);
		}
		if (customizedPad != null) {
			if (previousTextFormat != null) {
				// Flushed before the old text format comes back, so the tag's last text keeps the
				// tag's format.
				getPDEParser().flush();
				customizedPad.setTextFormat(previousTextFormat);
			}
			if (previousParagraphFormat != null) {
				customizedPad.setParagraphFormat(previousParagraphFormat);
			}
		}
		// A tag with a pad of its own flushes into it, closes it and hands the parser back its
		// previous pad.
		if (padCreated) {
			getPDEParser().flush();
			if (localPad != null) {
				localPad.close();
				localPad = null;
			}
			getPDEParser().setPad(previousParserPad);
		}
	}

	/**
	 * End the current line; with <code>force</code> an empty line is ended too.
	 */
	protected void endCurrentLine(boolean force) throws PDLParseException {
		getPDEParser().newLine(force);
	}

	/**
	 * The pad the tag writes into: its own, else the one of the nearest parent having one, else
	 * the pad of the parser.
	 */
	public IPDLTextPad getActivePad() {
		if (localPad != null) {
			return localPad;
		}
		if (parent != null) {
			// Recurses up the tag chain to the nearest pad of a tag.
			return parent.getActivePad();
		}
		return getPDEParser().getPad();
	}

	protected IFontFactory getFontFactory() {
		return getPDEHandler().getFontFactory();
	}

	public HtmlElement getHtmlElement() {
		return htmlElement;
	}

	public IHtmlTag getHtmlTag() {
		return htmlTag;
	}

	protected IPDLTextPad getLocalPad() {
		return localPad;
	}

	@Override
	public IHtmlTagImpl getParent() {
		return parent;
	}

	public PDLHtmlHandler getPDEHandler() {
		return handler;
	}

	public PDLHtmlHandler getPDEParser() {
		return handler.getPDEParser();
	}

	/**
	 * The style of the tag: the rules of the handler's style sheet for the tag, then its "style"
	 * attribute.
	 */
	public IStyle getStyle() {
		// Built once, on first use; later changes to the attributes or the style sheet are not
		// seen.
		if (style == null) {
			style = new Style();
			style.define(getPDEHandler().getStyleSheetDeclarations(this));
			style.define(getHtmlTag().getAttribute("style")); //$NON-NLS-1$
		}
		return style;
	}

	/**
	 * The table segment rows of a table go into; answered by the enclosing table tags.
	 */
	public TableSegment getTableRowParent() {
		if (parent == null) {
			return null;
		}
		return parent.getTableRowParent();
	}

	/**
	 * Re-layout elements that did not fit; they are replayed into the active pad.
	 */
	public void handleOverflow(List annotatables) throws PDLParseException {
		if (parent != null) {
			// Forwarded up the tag chain. A tag without a parent does nothing here.
			parent.handleOverflow(annotatables);
		}
	}

	public boolean isAfterTextLine() {
		// True when either this tag or the parser has laid out text since the flag was reset.
		return afterTextLine || getPDEParser().isAfterTextLine();
	}

	protected boolean isBlock() {
		return getHtmlTag().isBlock();
	}

	protected boolean isBreak() {
		return getHtmlTag().isBreak();
	}

	protected boolean isCreateNewPad() {
		return false;
	}

	protected boolean isForcedBreak() {
		return false;
	}

	protected boolean isParagraph() {
		return false;
	}

	/**
	 * Whether the tag has no content and ends right after it started.
	 */
	public boolean isSimpleTag() {
		return false;
	}

	/**
	 * Lay out the elements that did not fit into an area again, after a new area was started.
	 */
	public void replayOverflow(List overflow) throws PDLParseException {
		if (overflow == null) {
			return;
		}
		for (Iterator it = overflow.iterator(); it.hasNext();) {
			// Each element of the list must be an ILayoutComponent.
			getActivePad().layoutElement((de.obvara.layout.ILayoutComponent) it.next());
		}
	}

	public void setAfterTextLine(boolean afterTextLine) {
		this.afterTextLine = afterTextLine;
		getPDEParser().setAfterTextLine(afterTextLine);
	}

	protected void setLocalPad(IPDLTextPad localPad) {
		this.localPad = localPad;
	}

	/**
	 * Called when the child tag <code>tag</code> starts.
	 */
	public void start(IHtmlTagImpl tag) throws PDLParseException {
		// nothing by default
	}

	/**
	 * Called when the tag starts.
	 */
	public void started() throws PDLParseException {
		if (isForcedBreak()) {
			// A forced break ends the line even when it is empty.
			endCurrentLine(true);
		} else if (isBlock() || isParagraph() || isBreak()) {
			endCurrentLine(false);
		}
		// A paragraph following an earlier paragraph gets an extra empty line. The flag is set
		// again when a paragraph ends.
		if (isParagraph() && getPDEParser().isParagraphFound()) {
			// a blank line between paragraphs
			endCurrentLine(true);
			getPDEParser().setParagraphFound(false);
		}
		IPDLTextPad pad = getActivePad();
		if (isCreateNewPad()) {
			// Pending text goes to the old pad before the new one takes over.
			getPDEParser().flush();
			IPDLTextPad parentPad = pad;
			// The new pad starts with the formats of the pad it was created in.
			pad = new PDLTextPad(parentPad.getTextFormat(), parentPad.getParagraphFormat(), null);
			padCreated = true;
			previousParserPad = getPDEParser().getPad();
			setLocalPad(pad);
		}
		PDLTextFormat textFormat = startedCustomizeTextFormat(pad);
		// The format is the same instance when the style changed nothing; then there is no flush
		// and nothing to restore.
		if (textFormat != null && textFormat != pad.getTextFormat()) {
			getPDEParser().flush();
			// The old formats are kept only for a shared pad. A pad of the tag's own is closed
			// when the tag ends, so nothing is restored.
			if (!padCreated) {
				previousTextFormat = pad.getTextFormat();
			}
			pad.setTextFormat(textFormat);
		}
		PDLParagraphFormat paragraphFormat = startedCustomizeParagraphFormat(pad);
		if (paragraphFormat != null && paragraphFormat != pad.getParagraphFormat()) {
			if (!padCreated) {
				previousParagraphFormat = pad.getParagraphFormat();
			}
			pad.setParagraphFormat(paragraphFormat);
		}
		// Only a shared pad gets its formats restored in ended().
		customizedPad = padCreated ? null : pad;
		PDLLayouter layouter = startedCustomizeLayouter(pad);
		if (layouter != null && layouter != pad.getLayouter()) {
			pad.setLayouter(layouter);
		}
		if (padCreated) {
			if (pad.getLayouter() == null) {
				// The parser still holds the previous pad here, so the new pad gets that pad's
				// width and a height of 0.
				Rectangle2D box = getPDEParser().getPad().getLayouter().getBoundingBox();
				pad.setLayouter(new PDLLayouter(new Rectangle2D.Double(0, 0, box.getWidth(), 0)));
			}
			getPDEParser().setPad(pad);
		}
	}

	/**
	 * The layouter for the pad the tag writes into; null keeps the current one.
	 */
	protected PDLLayouter startedCustomizeLayouter(IPDLTextPad pad) {
		return null;
	}

	/**
	 * The paragraph format for the tag; by default the pad's own, aligned by the style
	 * "text-align" or the attribute "align".
	 */
	protected PDLParagraphFormat startedCustomizeParagraphFormat(IPDLTextPad pad) {
		String align = getStyle().getPropertyValue("text-align"); //$NON-NLS-1$
		// The "align" attribute counts only for blocks and paragraphs, and only when the style
		// sets no "text-align".
		if (align == null && (isBlock() || isParagraph())) {
			align = getHtmlTag().getAttribute("align"); //$NON-NLS-1$
		}
		if (align == null || pad.getParagraphFormat() == null) {
			return pad.getParagraphFormat();
		}
		int alignment = CAlignment.UNDEFINED;
		String value = align.trim().toLowerCase(Locale.ROOT);
		if ("left".equals(value)) { //$NON-NLS-1$
			alignment = CAlignment.LEFT;
		} else if ("center".equals(value)) { //$NON-NLS-1$
			alignment = CAlignment.CENTER;
		} else if ("right".equals(value)) { //$NON-NLS-1$
			alignment = CAlignment.RIGHT;
		}
		// Any other value, such as "justify", keeps the pad's format unchanged.
		if (alignment == CAlignment.UNDEFINED) {
			return pad.getParagraphFormat();
		}
		PDLParagraphFormat format = pad.getParagraphFormat().copy();
		format.setHAlignment(alignment);
		return format;
	}

	/**
	 * The text format for the tag; by default the pad's own, changed by the style properties
	 * "color", "font-size", "font-family", "font-weight", "text-decoration" (a copy is made when
	 * anything changes).
	 */
	protected PDLTextFormat startedCustomizeTextFormat(IPDLTextPad pad) {
		PDLTextFormat format = pad.getTextFormat();
		if (format == null) {
			return null;
		}
		IStyle tagStyle = getStyle();
		PDLTextFormat result = format;
		String color = tagStyle.getPropertyValue("color"); //$NON-NLS-1$
		if (color != null) {
			HtmlColor htmlColor = HtmlColor.createColor(color);
			if (htmlColor != null) {
				// Copy on the first change only, so the pad's own format is never changed and an
				// unchanged style returns the same instance.
				result = result == format ? format.copy() : result;
				result.setColor(htmlColor.getComponents());
			}
		}
		String family = tagStyle.getPropertyValue("font-family"); //$NON-NLS-1$
		if (family != null) {
			// The family is applied before the weight, so bold is looked for in the new family.
			PDFont font = PDLHtmlTools.getFont(getFontFactory(), result.getFont(), family);
			if (font != null) {
				result = result == format ? format.copy() : result;
				result.setFont(font);
			}
		}
		String size = tagStyle.getPropertyValue("font-size"); //$NON-NLS-1$
		if (size != null) {
			// A percentage is relative to the current size: 150% of 12 points gives 18. Zero or
			// unreadable sizes are ignored.
			float fontSize = size.trim().endsWith("%") ? //$NON-NLS-1$
					PDLCssTools.parseMargin(result.getFontSize(), size) : PDLCssTools.getSize(size);
			if (fontSize > 0) {
				result = result == format ? format.copy() : result;
				result.setFontSize(fontSize);
			}
		}
		String weight = tagStyle.getPropertyValue("font-weight"); //$NON-NLS-1$
		// Only "bold" and "bolder" are honoured; numeric weights keep the font.
		if (weight != null && ("bold".equalsIgnoreCase(weight.trim()) || "bolder".equalsIgnoreCase(weight.trim()))) { //$NON-NLS-1$ //$NON-NLS-2$
			try {
				PDFont bold = getFontFactory().getBoldFlavor(result.getFont());
				if (bold != null) {
					result = result == format ? format.copy() : result;
					result.setFont(bold);
				}
			} catch (FontFactoryException e) {
				// no bold variant, keep the font
			}
		}
		String decoration = tagStyle.getPropertyValue("text-decoration"); //$NON-NLS-1$
		if (decoration != null) {
			String value = decoration.toLowerCase(Locale.ROOT);
			if (value.contains("underline")) { //$NON-NLS-1$
				result = result == format ? format.copy() : result;
				result.setUnderline(true);
			}
			if (value.contains("line-through")) { //$NON-NLS-1$
				result = result == format ? format.copy() : result;
				result.setStrike(true);
			}
		}
		return result;
	}

	/**
	 * Process the text content of the tag; it is laid out by default.
	 */
	public void text(char[] ch, int start, int length) throws PDLParseException {
		getPDEParser().textContent(ch, start, length);
		// Only the tag's own flag is set here; the parser's flag is set when the text is laid out.
		afterTextLine = true;
	}

	@Override
	public String toString() {
		return "<" + getHtmlTag().getName() + ">"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
