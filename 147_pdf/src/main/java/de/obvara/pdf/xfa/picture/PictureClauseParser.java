package de.obvara.pdf.xfa.picture;

import java.io.IOException;

/**
 * Parses an XFA picture clause.
 * <p>
 * A clause is a list of alternatives separated by "|". Each alternative is a sequence of
 * expressions <code>category(locale){pattern}</code> and literal text (text in single quotes is
 * taken literally, a doubled quote stands for a quote). An alternative without braces is a single
 * expression whose whole text is the pattern.
 */
public class PictureClauseParser {

	/**
	 * Holds the state of one parse call, so an instance must not be shared between concurrent
	 * parse calls.
	 */
	private int pos;

	private String text;

	public PictureClauseParser() {
		super();
	}

	/**
	 * Parse <code>clause</code>.
	 * 
	 * @throws IOException
	 *             when the clause is malformed (unbalanced braces or quotes)
	 */
	public IPictureClauseElement parse(String clause) throws IOException {
		// A null clause parses like "", giving one expression with an empty pattern.
		this.text = clause == null ? "" : clause; //$NON-NLS-1$
		this.pos = 0;
		AlternatePictureClause alternate = new AlternatePictureClause();
		for (String alternative : splitAlternatives()) {
			alternate.addChild(parseAlternative(alternative));
		}
		// A single alternative is returned unwrapped, so callers get an AlternatePictureClause
		// only for two or more.
		if (alternate.getChildren().size() == 1) {
			return alternate.getChildren().get(0);
		}
		return alternate;
	}

	protected IPictureClauseElement parseAlternative(String alternative) throws IOException {
		// Any '{', even a quoted one, selects sequence parsing. Without one, the whole text,
		// quotes included, is the pattern.
		if (alternative.indexOf('{') < 0) {
			return new PictureClauseExpression(null, null, alternative);
		}
		SequentialPictureClause sequence = new SequentialPictureClause();
		StringBuilder literal = new StringBuilder();
		int i = 0;
		int length = alternative.length();
		while (i < length) {
			char c = alternative.charAt(i);
			if (c == '\'') {
				// A doubled quote inside quotes stands for a quote, so 'it''s' adds it's to the
				// literal.
				int end = i + 1;
				while (true) {
					if (end >= length) {
						throw new IOException("unbalanced quote in picture clause '" + text + "'"); //$NON-NLS-1$ //$NON-NLS-2$
					}
					if (alternative.charAt(end) == '\'') {
						if (end + 1 < length && alternative.charAt(end + 1) == '\'') {
							literal.append('\'');
							end += 2;
							continue;
						}
						break;
					}
					literal.append(alternative.charAt(end));
					end++;
				}
				i = end + 1;
				continue;
			}
			if (Character.isLetter(c)) {
				// a category keyword is followed by an optional locale and a pattern in braces
				int end = i;
				// A run of letters, digits and dots is a category only if an optional "(locale)"
				// and then "{" follow, so date(en){D} gives category "date", locale "en" and
				// pattern "D".
				while (end < length && (Character.isLetterOrDigit(alternative.charAt(end)) || alternative.charAt(end) == '.')) {
					end++;
				}
				int after = end;
				String locale = null;
				if (after < length && alternative.charAt(after) == '(') {
					int close = alternative.indexOf(')', after);
					if (close < 0) {
						throw new IOException("unbalanced parenthesis in picture clause '" + text + "'"); //$NON-NLS-1$ //$NON-NLS-2$
					}
					locale = alternative.substring(after + 1, close).trim();
					after = close + 1;
				}
				if (after < length && alternative.charAt(after) == '{') {
					// The first '}' closes the pattern; braces do not nest.
					int close = alternative.indexOf('}', after);
					if (close < 0) {
						throw new IOException("unbalanced brace in picture clause '" + text + "'"); //$NON-NLS-1$ //$NON-NLS-2$
					}
					if (literal.length() > 0) {
						sequence.addChild(new PictureClauseLiteral(literal.toString()));
						literal.setLength(0);
					}
					String category = alternative.substring(i, end);
					sequence.addChild(new PictureClauseExpression(category, locale == null || locale.isEmpty() ? null : locale,
							alternative.substring(after + 1, close)));
					i = close + 1;
					continue;
				}
				// Otherwise the word is literal text. A following "(...)" is not consumed and
				// becomes literal text as well.
				literal.append(alternative, i, end);
				i = end;
				continue;
			}
			if (c == '{') {
				int close = alternative.indexOf('}', i);
				if (close < 0) {
					throw new IOException("unbalanced brace in picture clause '" + text + "'"); //$NON-NLS-1$ //$NON-NLS-2$
				}
				if (literal.length() > 0) {
					sequence.addChild(new PictureClauseLiteral(literal.toString()));
					literal.setLength(0);
				}
				sequence.addChild(new PictureClauseExpression(null, null, alternative.substring(i + 1, close)));
				i = close + 1;
				continue;
			}
			literal.append(c);
			i++;
		}
		if (literal.length() > 0) {
			sequence.addChild(new PictureClauseLiteral(literal.toString()));
		}
		return sequence;
	}

	/**
	 * The alternatives of the clause: split at "|" outside braces and quotes.
	 */
	protected java.util.List<String> splitAlternatives() throws IOException {
		java.util.List<String> result = new java.util.ArrayList<>();
		StringBuilder current = new StringBuilder();
		// A doubled quote toggles twice and leaves the state unchanged. For example, "a{x|y}|b"
		// splits into "a{x|y}" and "b", and "a||b" gives an empty middle alternative.
		boolean quoted = false;
		int braces = 0;
		for (pos = 0; pos < text.length(); pos++) {
			char c = text.charAt(pos);
			if (c == '\'') {
				quoted = !quoted;
			} else if (!quoted && c == '{') {
				braces++;
			} else if (!quoted && c == '}') {
				braces--;
			} else if (!quoted && braces == 0 && c == '|') {
				result.add(current.toString());
				current.setLength(0);
				continue;
			}
			current.append(c);
		}
		// Unbalanced quotes or braces make the whole clause fail.
		if (quoted || braces != 0) {
			throw new IOException("malformed picture clause '" + text + "'"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		result.add(current.toString());
		return result;
	}
}
