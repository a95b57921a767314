package de.obvara.pdf.layout.html.parser;

import de.obvara.html.IHtmlTag;
import de.obvara.html.IStyleSheet;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * A simple CSS style sheet: rules "selector, selector { declarations }" with simple selectors (a
 * tag name, ".class", "#id", "tag.class", "tag#id" or "*"). The declarations of all matching
 * rules are answered in the order of the sheet, so later rules win; comments are skipped.
 */
public class PDLCssStyleSheet implements IStyleSheet {

	private static class Rule {
		private final String declarations;

		private final String selector;

		Rule(String selector, String declarations) {
			this.selector = selector;
			this.declarations = declarations;
		}
	}

	/**
	 * Read the style sheet of <code>reader</code>.
	 */
	public static IStyleSheet parse(Reader reader) throws IOException {
		StringBuilder text = new StringBuilder();
		char[] buffer = new char[1024];
		int count;
		while ((count = reader.read(buffer)) != -1) {
			text.append(buffer, 0, count);
		}
		// Comments are replaced by a blank, not removed, so tokens on either side stay apart.
		String css = text.toString().replaceAll("(?s)/\\*.*?\\*/", " "); //$NON-NLS-1$ //$NON-NLS-2$
		PDLCssStyleSheet sheet = new PDLCssStyleSheet();
		int pos = 0;
		while (pos < css.length()) {
			int open = css.indexOf('{', pos);
			if (open < 0) {
				break;
			}
			// Only a semicolon between the current position and the brace counts. Semicolons
			// inside earlier blocks lie before pos.
			int semicolon = css.lastIndexOf(';', open);
			if (semicolon >= pos) {
				// skip statements such as @import before the rule
				pos = semicolon + 1;
				continue;
			}
			String selectors = css.substring(pos, open).trim();
			if (selectors.startsWith("@")) { //$NON-NLS-1$
				// skip at-rule blocks, including nested ones
				int depth = 0;
				int end = open;
				for (; end < css.length(); end++) {
					char c = css.charAt(end);
					if (c == '{') {
						depth++;
					} else if (c == '}' && --depth == 0) {
						break;
					}
				}
				pos = end + 1;
				continue;
			}
			// An unclosed block takes the rest of the text as its declarations.
			int close = css.indexOf('}', open);
			if (close < 0) {
				close = css.length();
			}
			String declarations = css.substring(open + 1, close).trim();
			// "h1, p.note { color: red }" gives two rules that share the same declarations.
			StringTokenizer tokens = new StringTokenizer(selectors, ","); //$NON-NLS-1$
			while (tokens.hasMoreTokens()) {
				// Selectors are lower-cased here; matching ignores case as well.
				String selector = tokens.nextToken().trim().toLowerCase(Locale.ROOT);
				if (!selector.isEmpty() && !selector.startsWith("@")) { //$NON-NLS-1$
					sheet.rules.add(new Rule(selector, declarations));
				}
			}
			pos = close + 1;
		}
		return sheet;
	}

	private final List<Rule> rules = new ArrayList<>();

	public PDLCssStyleSheet() {
		super();
	}

	/**
	 * The declarations of all rules matching <code>tag</code>, joined; null when none match.
	 */
	public String getDeclarations(IHtmlTag tag) {
		StringBuilder result = null;
		for (Rule rule : rules) {
			if (matches(rule.selector, tag)) {
				if (result == null) {
					result = new StringBuilder();
				}
				// Each rule ends with ';', so declarations of consecutive rules don't run together
				// when split. Later rules come last and override earlier ones in the style.
				result.append(rule.declarations).append(';');
			}
		}
		return result == null ? null : result.toString();
	}

	protected boolean matches(String selector, IHtmlTag tag) {
		if ("*".equals(selector)) { //$NON-NLS-1$
			return true;
		}
		// Selectors with a descendant or child combinator never match.
		if (selector.indexOf(' ') >= 0 || selector.indexOf('>') >= 0) {
			// only simple selectors are supported
			return false;
		}
		String name = selector;
		String cssClass = null;
		String id = null;
		// The id part is split off before the class part, so "p.note#x" is name "p", class "note",
		// id "x".
		int hash = name.indexOf('#');
		if (hash >= 0) {
			id = name.substring(hash + 1);
			name = name.substring(0, hash);
		}
		int dot = name.indexOf('.');
		if (dot >= 0) {
			cssClass = name.substring(dot + 1);
			name = name.substring(0, dot);
		}
		// An empty name (".note", "#x") matches any tag.
		if (!name.isEmpty() && (tag.getName() == null || !name.equalsIgnoreCase(tag.getName()))) {
			return false;
		}
		if (cssClass != null) {
			String classes = tag.getAttribute("class"); //$NON-NLS-1$
			if (classes == null) {
				return false;
			}
			boolean found = false;
			for (String one : classes.trim().split("\\s+")) { //$NON-NLS-1$
				if (one.equalsIgnoreCase(cssClass)) {
					found = true;
				}
			}
			if (!found) {
				return false;
			}
		}
		if (id != null && !id.equalsIgnoreCase(tag.getAttribute("id"))) { //$NON-NLS-1$
			return false;
		}
		return true;
	}
}
