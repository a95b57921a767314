package de.obvara.pdf.layout.parser;

import de.obvara.layout.ILayoutComponent;
import de.obvara.pdf.layout.element.PDLElement;
import de.obvara.pdf.layout.element.PDLFF;
import de.obvara.pdf.layout.element.PDLLF;
import de.obvara.pdf.layout.element.PDLTab;
import de.obvara.pdf.layout.pad.IPDLTextPad;
import de.obvara.pdf.layout.pad.PDLTextFormat;
import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.attribute.IAttributeSupport;

import java.io.IOException;
import java.io.Reader;

/**
 * Base of the parsers that read text into the elements of a text pad.
 * <p>
 * In {@link #MODE_NORMAL} white space is collapsed into single blanks and lines are only broken
 * by the layouter or {@link #newLine()}. In {@link #MODE_PREFORMATTED} blanks are kept and line
 * feeds, form feeds and tabs become layout elements.
 */
public abstract class PDLAbstractDocumentParser implements IAttributeSupport {

	public static final int MODE_NORMAL = 1;

	public static final int MODE_PREFORMATTED = 2;

	private AttributeMap attributes;

	/**
	 * Counts characters across all text calls, so element positions refer to the whole source, not
	 * the current buffer.
	 */
	private int index = 0;

	/**
	 * Whether the last character laid out in normal mode was a blank (or a line start).
	 */
	private boolean lastBlank = true;

	/**
	 * Whether the last character in preformatted mode was a carriage return.
	 */
	private boolean lastCR = false;

	/**
	 * Whether content was laid out since the last line feed.
	 */
	private boolean lineHasContent = false;

	private int mode = MODE_NORMAL;

	private IPDLTextPad pad;

	/**
	 * The characters of the word not yet laid out.
	 */
	private final StringBuilder pending = new StringBuilder();

	/**
	 * Source position of the first pending character; it is set only when the pending word starts.
	 */
	private int pendingIndex = 0;

	protected PDLAbstractDocumentParser() {
		super();
	}

	/**
	 * Lay out what is pending and close the pad.
	 */
	public void close() throws PDLParseException {
		// Flushing first lays out the last word; without it, that word would be lost on close.
		flush();
		if (pad != null) {
			pad.close();
		}
	}

	/**
	 * The element(s) for the text <code>from</code> (inclusive) to <code>to</code> (exclusive)
	 * of <code>sequence</code>.
	 */
	protected abstract PDLElement[] createTextElements(char[] sequence, int from, int to, int index);

	/**
	 * Lay out the pending word.
	 */
	public void flush() throws PDLParseException {
		if (pending.length() == 0) {
			return;
		}
		char[] chars = pending.toString().toCharArray();
		// Cleared before layout, so a second flush cannot lay out the same word twice.
		pending.setLength(0);
		layoutText(chars, 0, chars.length, pendingIndex);
	}

	@Override
	public final Object getAttribute(Object key) {
		if (attributes == null) {
			return null;
		}
		return attributes.get(key);
	}

	public int getMode() {
		return mode;
	}

	public IPDLTextPad getPad() {
		return pad;
	}

	/**
	 * The height of an empty line in the current text format.
	 */
	protected float getLineHeight() {
		PDLTextFormat textFormat = getPad().getTextFormat();
		if (textFormat == null || textFormat.getFont() == null) {
			// Without a font, a line feed adds no height.
			return 0;
		}
		return textFormat.getScaledFontHeight();
	}

	/**
	 * Whether the current line of the pad holds elements (also those laid out into the pad
	 * directly).
	 */
	protected boolean isLineStarted() {
		if (getPad() == null || getPad().getLayouter() == null) {
			return false;
		}
		double x = getPad().getLayouter().getLayoutPosition().getX();
		// The small tolerance absorbs rounding; a position at the left edge means the line is
		// empty.
		return x > getPad().getLayouter().getBoundingBox().getMinX() + 0.001;
	}

	public boolean isPreformatted() {
		return mode == MODE_PREFORMATTED;
	}

	protected void layoutElement(ILayoutComponent element) {
		getPad().layoutElement(element);
		// Control elements such as line feeds do not count as content, so a line holding only them
		// stays empty for newLine(false).
		if (!(element instanceof PDLElement) || !((PDLElement) element).isControlElement()) {
			lineHasContent = true;
		}
	}

	protected void layoutText(char[] sequence, int from, int to, int textIndex) {
		if (from >= to) {
			return;
		}
		PDLElement[] elements = createTextElements(sequence, from, to, textIndex);
		for (PDLElement element : elements) {
			layoutElement(element);
		}
	}

	/**
	 * End the current line; an empty line is kept (a blank line results).
	 */
	public void newLine() throws PDLParseException {
		newLine(true);
	}

	/**
	 * End the current line. Without <code>force</code> nothing happens when the current line is
	 * empty; with it an empty line is added.
	 */
	public void newLine(boolean force) throws PDLParseException {
		flush();
		// lineHasContent covers elements laid out through this parser, and isLineStarted covers
		// elements put into the pad directly.
		if (!force && !lineHasContent && !isLineStarted()) {
			return;
		}
		layoutElement(new PDLLF(getLineHeight()));
		// After a line break, leading white space in normal mode yields no blank.
		lastBlank = true;
		lineHasContent = false;
	}

	/**
	 * Parse the text of <code>reader</code> and close the pad.
	 */
	public void parse(Reader reader) throws IOException, PDLParseException {
		parseFragment(reader);
		close();
	}

	/**
	 * Parse the text of <code>reader</code> into the pad; the pad stays open for more text.
	 */
	public void parseFragment(Reader reader) throws IOException, PDLParseException {
		// Checked before reading, so no input is consumed without a pad.
		if (pad == null) {
			throw new PDLParseException("no text pad"); //$NON-NLS-1$
		}
		char[] buffer = new char[1024];
		int count;
		// A word split across two chunks stays whole, because the pending word is kept between
		// text calls.
		while ((count = reader.read(buffer)) != -1) {
			text(buffer, 0, count);
		}
	}

	@Override
	public final Object removeAttribute(Object key) {
		if (attributes == null) {
			return null;
		}
		return attributes.remove(key);
	}

	@Override
	public final Object setAttribute(Object key, Object value) {
		if (attributes == null) {
			attributes = new AttributeMap();
		}
		return attributes.put(key, value);
	}

	/**
	 * The layout mode, {@link #MODE_NORMAL} or {@link #MODE_PREFORMATTED}.
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setPad(IPDLTextPad pad) {
		this.pad = pad;
	}

	/**
	 * Process the characters <code>start</code> to <code>start + length</code> of
	 * <code>ch</code>.
	 */
	public void text(char[] ch, int start, int length) throws PDLParseException {
		for (int i = start; i < start + length; i++) {
			char c = ch[i];
			if (isPreformatted()) {
				textPreformatted(c);
			} else {
				textNormal(c);
			}
			// Incremented after processing, so getIndex gives the position of the current
			// character while it is handled.
			index++;
		}
	}

	/**
	 * Append <code>c</code> to the pending word.
	 */
	protected void appendPending(char c) {
		if (pending.length() == 0) {
			pendingIndex = index;
		}
		pending.append(c);
	}

	/**
	 * The position of the character processed in the source.
	 */
	protected int getIndex() {
		return index;
	}

	protected void textNormal(char c) throws PDLParseException {
		// The no-break space is collapsed like other white space, although Character.isWhitespace
		// excludes it.
		if (Character.isWhitespace(c) || c == '\u00a0') {
			flush();
			// A run of white space gives one blank, and white space at the start gives none,
			// because lastBlank starts true.
			if (!lastBlank) {
				char[] blank = new char[] { ' ' };
				layoutText(blank, 0, 1, index);
				lastBlank = true;
			}
			return;
		}
		if (pending.length() == 0) {
			pendingIndex = index;
		}
		pending.append(c);
		lastBlank = false;
	}

	protected void textPreformatted(char c) throws PDLParseException {
		switch (c) {
		case '\r':
			// a CR is treated like a line feed, a following LF is dropped
			newLine();
			lastCR = true;
			return;
		case '\n':
			// lastCR is reset by every other character, so only an LF right after a CR is dropped:
			// "\r\n" gives one line, "\r\r" gives two.
			if (!lastCR) {
				newLine();
			}
			lastCR = false;
			return;
		case '\f':
			lastCR = false;
			flush();
			layoutElement(new PDLFF());
			return;
		case '\t':
			lastCR = false;
			flush();
			// Without a paragraph format, the tab gets no tab set.
			layoutElement(new PDLTab(getPad().getParagraphFormat() == null ? null
					: getPad().getParagraphFormat().getTabSet(), getLineHeight()));
			return;
		case ' ':
			lastCR = false;
			flush();
			char[] blank = new char[] { ' ' };
			// In preformatted mode every blank is kept and none are collapsed.
			layoutText(blank, 0, 1, index);
			return;
		default:
			lastCR = false;
			if (pending.length() == 0) {
				pendingIndex = index;
			}
			pending.append(c);
		}
	}
}
