package de.obvara.pdf.xfa.picture;

/**
 * A picture expression <code>category(locale){pattern}</code>; category and locale are
 * optional (null). The category may name a predefined pattern ("date.short").
 */
public class PictureClauseExpression implements IPictureClauseElement {

	/**
	 * Null for a bare "{...}" and for an alternative without braces. It may contain dots, as in
	 * "date.short".
	 */
	private final String category;

	/**
	 * Null when there are no parentheses or "()" holds only blanks.
	 */
	private final String locale;

	private final String pattern;

	public PictureClauseExpression(String category, String locale, String pattern) {
		super();
		this.category = category;
		this.locale = locale;
		this.pattern = pattern;
	}

	@Override
	public void accept(IPictureClauseVisitor visitor) {
		visitor.visitFromExpression(this);
	}

	public String getCategory() {
		return category;
	}

	public String getLocale() {
		return locale;
	}

	public String getPattern() {
		return pattern;
	}
}
