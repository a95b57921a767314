package de.obvara.pdf.app.tags;

import de.obvara.pdf.content.CSDeviceBasedInterpreter;
import de.obvara.pdf.content.CSException;
import de.obvara.pdf.content.text.CSTextExtractor;
import de.obvara.pdf.content.text.CSTextSearchHit;
import de.obvara.pdf.content.text.CSTextSearcher;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDPage;
import de.obvara.tools.functor.Args;
import de.obvara.tools.tag.Tag;
import de.obvara.tools.yalf.api.Level;

import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Detects keywords in the page text of a document and answers them as tags.
 * <p>
 * Keyword syntax "prefixed": <code>#key</code> or <code>#key=value</code>; syntax "bracketed":
 * <code>{{key}}</code> or <code>{{key=value}}</code>. Each tag carries the meta data "page" (zero
 * based page index) and "llx", "lly", "width", "height" (the place of the keyword in user space).
 * Without case sensitivity keys are answered in lower case.
 */
public class TagDetector {

	public static final String SYNTAX_BRACKETED = "bracketed"; //$NON-NLS-1$

	public static final String SYNTAX_PREFIXED = "prefixed"; //$NON-NLS-1$

	/**
	 * Allows blanks inside the braces and either '=' or ':' as separator; the lazy value drops
	 * trailing blanks, e.g. "{{ lang : de }}" gives key "lang" and value "de".
	 */
	private static final Pattern PATTERN_BRACKETED = Pattern
			.compile("\\{\\{\\s*([A-Za-z_][\\w.\\-]*)\\s*(?:[=:]\\s*([^}]*?))?\\s*\\}\\}"); //$NON-NLS-1$

	/**
	 * The value runs up to the next whitespace, so "#lang=de," gives the value "de," with its
	 * comma.
	 */
	private static final Pattern PATTERN_PREFIXED = Pattern.compile("#([A-Za-z_][\\w.\\-]*)(?:=(\\S+))?"); //$NON-NLS-1$

	private PDDocument document;

	private boolean keywordCaseSensitive = true;

	private String keywordSyntax = SYNTAX_PREFIXED;

	public TagDetector() {
		super();
	}

	protected void detect(PDPage page, int pageIndex, Pattern pattern, List<Tag> result) {
		String text = extractText(page);
		if (text == null || text.isEmpty()) {
			return;
		}
		Matcher matcher = pattern.matcher(text);
		// the n-th occurrence of a keyword text (ignoring case, also inside longer keywords, as the
		// search does) is placed at the n-th search hit of that text
		String lowerText = text.toLowerCase(Locale.ROOT);
		while (matcher.find()) {
			String keyword = matcher.group();
			String needle = keyword.toLowerCase(Locale.ROOT);
			int occurrence = 0;
			// Counts the non-overlapping finds of needle before this match. For "#a #ab #a" the
			// third match "#a" counts 2 (at 0 and inside "#ab"), so search hit 2 (zero based) is
			// used.
			for (int i = lowerText.indexOf(needle); i >= 0 && i < matcher.start(); i = lowerText.indexOf(needle, i + needle.length())) {
				occurrence++;
			}
			String key = matcher.group(1);
			if (!isKeywordCaseSensitive()) {
				key = key.toLowerCase(Locale.ROOT);
			}
			String value = matcher.group(2);
			Args meta = Args.create();
			meta.put("page", String.valueOf(pageIndex)); //$NON-NLS-1$
			Rectangle2D rect = locate(page, keyword, occurrence);
			// When the searcher finds no hit, the tag still carries its page but no position meta
			// data.
			if (rect != null) {
				meta.put("llx", String.valueOf((float) rect.getMinX())); //$NON-NLS-1$
				meta.put("lly", String.valueOf((float) rect.getMinY())); //$NON-NLS-1$
				meta.put("width", String.valueOf((float) rect.getWidth())); //$NON-NLS-1$
				meta.put("height", String.valueOf((float) rect.getHeight())); //$NON-NLS-1$
			}
			// A key without value gets an empty value, never null.
			result.add(new Tag(key, value == null ? "" : value, meta)); //$NON-NLS-1$
		}
	}

	protected String extractText(PDPage page) {
		CSTextExtractor extractor = new CSTextExtractor();
		// Identity device transform, so the text is read in user space.
		extractor.setDeviceTransform(new AffineTransform());
		try {
			new CSDeviceBasedInterpreter(null, extractor).process(page.getContentStream(), page.getResources());
		} catch (CSException e) {
			// A broken content stream only drops this page's tags; perform goes on with the next
			// page.
			PACKAGE.Log.log(Level.WARN, e.getMessage(), e);
			return null;
		}
		return extractor.getContent();
	}

	public PDDocument getDocument() {
		return document;
	}

	public String getKeywordSyntax() {
		return keywordSyntax;
	}

	protected Pattern getPattern() {
		if (SYNTAX_PREFIXED.equals(keywordSyntax)) {
			return PATTERN_PREFIXED;
		}
		if (SYNTAX_BRACKETED.equals(keywordSyntax)) {
			return PATTERN_BRACKETED;
		}
		throw new IllegalArgumentException("keyword syntax '" + keywordSyntax + "' not supported"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public boolean isKeywordCaseSensitive() {
		return keywordCaseSensitive;
	}

	/**
	 * The place (user space) of the <code>occurrence</code>-th appearance of <code>text</code> on
	 * <code>page</code>, or null.
	 */
	protected Rectangle2D locate(PDPage page, String text, int occurrence) {
		CSTextSearcher searcher = new CSTextSearcher();
		searcher.setSearchString(text);
		// Identity device transform, so hit rectangles are in user space, as the class comment
		// promises.
		searcher.setDeviceTransform(new AffineTransform());
		try {
			// Each keyword runs the page content through the interpreter again, so a page costs
			// one pass per keyword found.
			new CSDeviceBasedInterpreter(null, searcher).process(page.getContentStream(), page.getResources());
		} catch (CSException e) {
			return null;
		}
		int index = 0;
		// An occurrence past the last hit gives null.
		for (Iterator it = searcher.getHits().iterator(); it.hasNext(); index++) {
			CSTextSearchHit hit = (CSTextSearchHit) it.next();
			if (index == occurrence) {
				return hit.getRect();
			}
		}
		return null;
	}

	/**
	 * Detect the keywords on all pages.
	 * 
	 * @return the list of {@link Tag} found, in page order
	 */
	public List<Tag> perform() {
		List<Tag> result = new ArrayList<>();
		if (document == null) {
			return result;
		}
		// An unknown syntax fails here, before any page is read, not when it is set.
		Pattern pattern = getPattern();
		// Zero based and counted along the linked page order; this is the "page" meta data.
		int pageIndex = 0;
		PDPage page = document.getPageTree().getFirstPage();
		while (page != null) {
			detect(page, pageIndex, pattern, result);
			page = page.getNextPage();
			pageIndex++;
		}
		return result;
	}

	public void setDocument(PDDocument document) {
		this.document = document;
	}

	public void setKeywordCaseSensitive(boolean keywordCaseSensitive) {
		this.keywordCaseSensitive = keywordCaseSensitive;
	}

	public void setKeywordSyntax(String keywordSyntax) {
		this.keywordSyntax = keywordSyntax;
	}
}
