package de.obvara.pdf.layout.html.parser;

import de.obvara.html.IHtmlHandler;
import de.obvara.html.IHtmlTag;
import de.obvara.html.IStyleSheet;
import de.obvara.html.IStyleSheetParser;
import de.obvara.html.impl.tagsoup.TagSoupParser;
import de.obvara.pdf.font.outlet.FontOutlet;
import de.obvara.pdf.font.outlet.IFontFactory;
import de.obvara.pdf.layout.element.PDLElement;
import de.obvara.pdf.layout.html.tag.PDLHtmlTagDefault;
import de.obvara.pdf.layout.html.tag.PDLHtmlTagRoot;
import de.obvara.pdf.layout.pad.PDLTextFormat;
import de.obvara.pdf.layout.parser.PDLAbstractDocumentParser;
import de.obvara.pdf.layout.parser.PDLParseException;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.LocatorFactory;

import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Lays out an HTML document into a text pad. The document is parsed (TagSoup) and each tag is
 * handled by a {@link PDLHtmlTag}: the class "de.obvara.pdf.layout.html.tag.PDLHtmlTag" followed
 * by the tag name in upper case, or {@link PDLHtmlTagDefault} for tags without one.
 * <p>
 * The handler is its own layout parser: text is laid out in normal (white space collapsing) or
 * preformatted mode.
 */
public class PDLHtmlHandler extends PDLAbstractDocumentParser implements IHtmlHandler {

	private static final String TAG_CLASS_PREFIX = "de.obvara.pdf.layout.html.tag.PDLHtmlTag"; //$NON-NLS-1$

	private boolean afterTextLine = false;

	private PDLHtmlTag current;

	private float fillerHeight = 0;

	private IFontFactory fontFactory;

	private float lineDescent = 0;

	private boolean noLineBreak = false;

	private boolean paragraphFound = false;

	private IStyleSheet styleSheet;

	private IStyleSheetParser styleSheetParser;

	public PDLHtmlHandler() {
		super();
	}

	/**
	 * Handle an overflow of the active pad, if any.
	 */
	public void checkOverflow() throws PDLParseException {
		List overflow = getPad() == null ? null : getPad().getOverflow();
		if (overflow != null && !overflow.isEmpty() && current != null) {
			// A copy is passed, so changes the pad makes to its overflow list during handling
			// don't affect it.
			current.handleOverflow(new ArrayList(overflow));
		}
	}

	protected PDLHtmlTag createTag(IHtmlTag tag) throws PDLParseException {
		// The tag class is found by naming convention: "p" loads PDLHtmlTagP from the tag package.
		String name = tag.getName() == null ? "" : tag.getName().toUpperCase(Locale.ROOT); //$NON-NLS-1$
		try {
			Class<?> clazz = Class.forName(TAG_CLASS_PREFIX + name);
			// Classes that are not tags or are abstract fall back to the default tag, as missing
			// ones do.
			if (PDLHtmlTag.class.isAssignableFrom(clazz) && !java.lang.reflect.Modifier.isAbstract(clazz.getModifiers())) {
				// The constructor must take exactly (PDLHtmlHandler, PDLHtmlTag, IHtmlTag). Tag
				// constructors may be protected, hence setAccessible.
				Constructor<?> constructor = clazz.getDeclaredConstructor(PDLHtmlHandler.class, PDLHtmlTag.class,
						IHtmlTag.class);
				constructor.setAccessible(true);
				return (PDLHtmlTag) constructor.newInstance(this, current, tag);
			}
		} catch (ClassNotFoundException | NoSuchMethodException e) {
			// no dedicated tag
		} catch (InvocationTargetException e) {
			// The exception thrown inside the tag constructor is passed on, not the reflection
			// wrapper.
			throw new PDLParseException("can't handle tag " + name, e.getCause()); //$NON-NLS-1$
		} catch (ReflectiveOperationException e) {
			throw new PDLParseException("can't handle tag " + name, e); //$NON-NLS-1$
		}
		try {
			Constructor<PDLHtmlTagDefault> constructor = PDLHtmlTagDefault.class.getDeclaredConstructor(
					PDLHtmlHandler.class, PDLHtmlTag.class, IHtmlTag.class);
			constructor.setAccessible(true);
			return constructor.newInstance(this, current, tag);
		} catch (ReflectiveOperationException e) {
			throw new PDLParseException("can't handle tag " + name, e); //$NON-NLS-1$
		}
	}

	@Override
	protected PDLElement[] createTextElements(char[] sequence, int from, int to, int index) {
		return new PDLElement[] { getPad().createTextElement(sequence, from, to, index) };
	}

	protected void endTag(PDLHtmlTag tag) throws PDLParseException {
		// Pending text is laid out before the tag ends, while its formats are still in effect.
		flush();
		tag.ended();
		PDLHtmlTag parent = (PDLHtmlTag) tag.getParent();
		// current is moved back before the parent is told, so the parent's end handling already
		// runs as the current tag.
		current = parent;
		if (parent != null) {
			parent.end(tag);
		}
	}

	/**
	 * End all open tags.
	 */
	@Override
	public void endDocument() throws PDLParseException {
		// The root tag itself is never ended.
		while (current != null && !(current instanceof PDLHtmlTagRoot)) {
			endTag(current);
		}
		flush();
	}

	/**
	 * End the innermost open tag named like <code>tag</code> and the tags opened within it; an
	 * end tag without open tag is ignored.
	 */
	@Override
	public void endTag(IHtmlTag tag) throws PDLParseException {
		PDLHtmlTag match = current;
		// The search stops at the root, so an end tag never closes the root.
		while (match != null && !(match instanceof PDLHtmlTagRoot)) {
			String name = match.getHtmlTag().getName();
			if (name != null && name.equalsIgnoreCase(tag.getName())) {
				break;
			}
			match = (PDLHtmlTag) match.getParent();
		}
		if (match == null || match instanceof PDLHtmlTagRoot) {
			return;
		}
		// Tags left open inside the matching one are ended implicitly, innermost first.
		while (current != match) {
			endTag(current);
		}
		endTag(match);
	}

	public IFontFactory getFontFactory() {
		if (fontFactory == null) {
			fontFactory = FontOutlet.get().lookupFontFactory(null);
		}
		return fontFactory;
	}

	/**
	 * The descent of the current line.
	 */
	public float getLineDescent() {
		PDLTextFormat textFormat = getPad() == null ? null : getPad().getTextFormat();
		if (textFormat != null && textFormat.getFont() != null) {
			// The descent only grows until resetCurrentAscentDescent, so the line keeps the
			// largest font used in it.
			lineDescent = Math.max(lineDescent, textFormat.getScaledFontDescent());
		}
		return lineDescent + fillerHeight;
	}

	/**
	 * The layout parser of the document: the handler itself.
	 */
	public PDLHtmlHandler getPDEParser() {
		return this;
	}

	public IStyleSheet getStyleSheet() {
		return styleSheet;
	}

	/**
	 * The CSS declarations the style sheet holds for <code>tag</code>, or null. Style sheets are
	 * taken as declarations by selector ("p", ".class", "#id", "p.class"), separated by rules of
	 * the form "selector { declarations }".
	 */
	public String getStyleSheetDeclarations(PDLHtmlTag tag) {
		// Only style sheets of this package can be queried by tag; any other IStyleSheet gives no
		// declarations.
		if (!(styleSheet instanceof PDLCssStyleSheet)) {
			return null;
		}
		return ((PDLCssStyleSheet) styleSheet).getDeclarations(tag.getHtmlTag());
	}

	public IStyleSheetParser getStyleSheetParser() {
		if (styleSheetParser == null) {
			// By default style sheets are read by PDLCssStyleSheet.
			styleSheetParser = PDLCssStyleSheet::parse;
		}
		return styleSheetParser;
	}

	public boolean isAfterTextLine() {
		return afterTextLine;
	}

	public boolean isNoLineBreak() {
		return noLineBreak;
	}

	public boolean isParagraphFound() {
		return paragraphFound;
	}

	@Override
	protected void layoutText(char[] sequence, int from, int to, int textIndex) {
		super.layoutText(sequence, from, to, textIndex);
		// Marks that text has been laid out since the flag was last reset.
		afterTextLine = true;
	}

	/**
	 * Parse the HTML of <code>reader</code> into the pad, which stays open.
	 */
	@Override
	public void parseFragment(Reader reader) throws IOException, PDLParseException {
		// The pad must be set before parsing; the tags and the text layout write into it.
		if (getPad() == null) {
			throw new PDLParseException("no text pad"); //$NON-NLS-1$
		}
		new TagSoupParser(this).parse(reader);
	}

	public void resetCurrentAscentDescent() {
		lineDescent = 0;
		fillerHeight = 0;
	}

	/**
	 * The locator of the resource <code>name</code> (an URL or file name).
	 */
	public ILocator resolveResource(String name) throws PDLParseException {
		try {
			ILocator base = (ILocator) getAttribute("base"); //$NON-NLS-1$
			// A name without ':' is resolved next to the base resource. Names with a scheme or
			// drive letter go to the locator factory.
			if (base != null && base.getParent() != null && !name.contains(":")) { //$NON-NLS-1$
				return base.getParent().getChild(name);
			}
			return LocatorFactory.get().createLocator(name);
		} catch (IOException e) {
			throw new PDLParseException("can't resolve '" + name + "'", e); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	public void setAfterTextLine(boolean afterTextLine) {
		this.afterTextLine = afterTextLine;
	}

	/**
	 * An extra height below the line, for example for subscript text.
	 */
	public void setFillerHeight(float fillerHeight) {
		// Only the largest filler of the line is kept until resetCurrentAscentDescent.
		this.fillerHeight = Math.max(this.fillerHeight, fillerHeight);
	}

	public void setFontFactory(IFontFactory fontFactory) {
		this.fontFactory = fontFactory;
	}

	/**
	 * Within "nobr" blanks do not allow a line break.
	 */
	public void setNoLineBreak(boolean noLineBreak) {
		this.noLineBreak = noLineBreak;
	}

	public void setParagraphFound(boolean paragraphFound) {
		this.paragraphFound = paragraphFound;
	}

	public void setStyleSheet(IStyleSheet styleSheet) {
		this.styleSheet = styleSheet;
	}

	public void setStyleSheetParser(IStyleSheetParser styleSheetParser) {
		this.styleSheetParser = styleSheetParser;
	}

	/**
	 * Set the text format of the document's pad (for example by "basefont").
	 */
	public void setTextFormat(PDLTextFormat textFormat) throws PDLParseException {
		// Pending text is flushed first, so it keeps the old format.
		flush();
		getPad().setTextFormat(textFormat);
	}

	@Override
	public void startDocument() throws PDLParseException {
		current = new PDLHtmlTagRoot(this);
	}

	@Override
	public void startTag(IHtmlTag tag) throws PDLParseException {
		// Content before any tag starts the document implicitly.
		if (current == null) {
			startDocument();
		}
		// Pending text belongs to the enclosing tag and is laid out before the new tag changes any
		// format.
		flush();
		PDLHtmlTag tagImpl = createTag(tag);
		// The parent is told before current moves to the child, then the child's own start runs.
		current.start(tagImpl);
		current = tagImpl;
		tagImpl.started();
		// Simple tags have no content and end right away.
		if (tagImpl.isSimpleTag()) {
			endTag(tagImpl);
		}
	}

	/**
	 * The text content of the current tag.
	 */
	@Override
	public void text(char[] ch, int start, int length) throws PDLParseException {
		if (current == null) {
			startDocument();
		}
		current.text(ch, start, length);
	}

	/**
	 * Lay out text (called by the tags).
	 */
	public void textContent(char[] ch, int start, int length) throws PDLParseException {
		super.text(ch, start, length);
	}

	@Override
	protected void textNormal(char c) throws PDLParseException {
		// Inside "nobr" a blank is kept as pending blank instead of going through the normal
		// handling.
		if (noLineBreak && (c == ' ' || c == '\t' || c == '\n' || c == '\r')) {
			appendPending(' ');
			return;
		}
		super.textNormal(c);
	}
}
