package de.obvara.pdf.xfa.processor;

import de.obvara.pdf.xfa.picture.AlternatePictureClause;
import de.obvara.pdf.xfa.picture.IPictureClauseElement;
import de.obvara.pdf.xfa.picture.IPictureClauseVisitor;
import de.obvara.pdf.xfa.picture.PictureCategoryCustom;
import de.obvara.pdf.xfa.picture.PictureCategoryPredefined;
import de.obvara.pdf.xfa.picture.PictureClauseExpression;
import de.obvara.pdf.xfa.picture.PictureClauseLiteral;
import de.obvara.pdf.xfa.picture.PictureClauseParser;
import de.obvara.pdf.xfa.picture.SequentialPictureClause;
import de.obvara.tools.exception.TunnelingException;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats a value by walking a parsed picture clause. Each expression in the clause consumes the
 * next space-separated token of the input.
 */
public class PictureClauseFormatter implements IPictureClauseVisitor {

	private StringReader input;

	private StringWriter output;

	private int lastChar;

	private String categoryHint;

	/**
	 * Template method for date format mechanism
	 * 
	 * @param date
	 * @param locale
	 * @param pattern
	 *            Format pattern as defined by the XFA specification
	 * 
	 * @return The formatted date token
	 */
	protected String dateFormatCustom(Date date, Locale locale, String pattern) {
		pattern = DateTools.convertDatePatternXFA2Java(pattern);
		SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, locale);

		return dateFormat.format(date);
	}

	/**
	 * Template method for predefined date format mechanism
	 * 
	 * @param date
	 * @param locale
	 * @param pattern
	 *            Format pattern as defined by the form properties, e.g.
	 *            localized-general, localized-medium, localized-short,
	 *            localized-full, medium, short, full, dynamic, isodate
	 * 
	 * @return The formatted date token
	 */
	protected String dateFormatPredefined(Date date, Locale locale,
			String pattern) {
		return date.toString();
	}

	/**
	 * Template method for predefined datetime format mechanism
	 * 
	 * @param date
	 * @param locale
	 * @param pattern
	 *            Format pattern as defined by the form properties, e.g.
	 *            localized-general, localized-medium, localized-short,
	 *            localized-full, medium, short, full, dynamic, isodate
	 * 
	 * @return The formatted token
	 */
	protected String datetimeFormatPredefined(Date date, Locale locale,
			String pattern) {
		return date.toString();
	}

	/**
	 * The visitor keeps its state in fields, so this method is synchronized to keep concurrent
	 * calls from mixing their readers and writers.
	 */
	public synchronized String format(String value, IPictureClauseElement clause, String categoryHint) {
		input = new StringReader(value);
		output = new StringWriter();
		lastChar = 0;
		// The hint is used only when an expression has no explicit category.
		this.categoryHint = categoryHint;
		clause.accept(this);
		return output.toString();
	}

	public String format(String value, String pattern) throws IOException {
		return format(value, pattern, null);
	}

	public String format(String value, String pattern, String categoryHint) throws IOException {
		PictureClauseParser parser = new PictureClauseParser();
		IPictureClauseElement clause = parser.parse(pattern);
		return format(value, clause, categoryHint);
	}

	protected Locale getLocale(String localeName) {
		// "de_DE" gives language and country. An empty name gives a locale with an empty language,
		// not null, because split always returns at least one element.
		String[] parts = localeName.split("_"); //$NON-NLS-1$
		if (parts.length > 2) {
			return new Locale(parts[0], parts[1], parts[2]);
		}
		if (parts.length > 1) {
			return new Locale(parts[0], parts[1]);
		}
		if (parts.length > 0) {
			return new Locale(parts[0]);
		}
		return null;
	}

	protected String guessCategory(String pattern) {
		if (PictureCategoryCustom.DATE.getId().equals(categoryHint)) {
			return PictureCategoryCustom.DATE.getId();
		}
		if (PictureCategoryCustom.TIME.getId().equals(categoryHint)) {
			return PictureCategoryCustom.TIME.getId();
		}
		if (PictureCategoryPredefined.DATETIME.getId().equals(categoryHint)) {
			// A datetime hint is treated as a date only when the pattern has date symbols and no
			// hour or second symbols; every other datetime pattern is formatted as a time.
			if (!(pattern.contains("H") || pattern.contains("h")
					|| pattern.contains("s") || pattern.contains("S"))
					&& (pattern.contains("Y") || pattern.contains("D") || pattern
							.contains("d"))) {
				return PictureCategoryCustom.DATE.getId();
			}
			return PictureCategoryCustom.TIME.getId();
		}
		if (PictureCategoryCustom.NUM.getId().equals(categoryHint)) {
			return PictureCategoryCustom.NUM.getId();
		}
		return "text"; //$NON-NLS-1$
	}

	protected String numberFormatCustom(double value, Locale locale,
			String pattern) {
		// The defaults are read only to borrow the locale's separators; the pattern itself comes
		// from the converted picture.
		DecimalFormat defaultFormat = (DecimalFormat) DecimalFormat
				.getInstance(locale);
		pattern = NumberTools.convertPatternXFA2Java(pattern);
		DecimalFormat customFormat = new DecimalFormat(pattern);
		customFormat.setDecimalFormatSymbols(defaultFormat
				.getDecimalFormatSymbols());
		return customFormat.format(value);
	}

	protected String numberFormatPredefined(double value, Locale locale,
			String pattern) {
		return String.valueOf(value);
	}

	/**
	 * Once the end of input has been seen, further reads keep returning -1 and never touch the
	 * reader again.
	 */
	protected int read() {
		if (lastChar == -1) {
			return -1;
		}
		try {
			lastChar = input.read();
			return lastChar;
		} catch (IOException e) {
			throw new TunnelingException(e);
		}
	}

	/**
	 * Returns null only after the input is exhausted. The space that ends a token is consumed, and
	 * two spaces in a row give an empty token.
	 */
	protected String readToken() {
		if (lastChar == -1) {
			return null;
		}
		StringBuilder token = new StringBuilder();
		int ch = read();
		do {
			if ((ch == -1) || (ch == ' ')) {
				break;
			}
			token.append((char) ch);
			ch = read();
		} while (true);

		return token.toString();
	}

	/**
	 * Template method for time format mechanism
	 * 
	 * @param date
	 * @param locale
	 * @param pattern
	 *            Format pattern as defined by the XFA specification
	 * 
	 * @return The formatted time token
	 */
	protected String timeFormatCustom(Date date, Locale locale, String pattern) {
		pattern = DateTools.convertTimePatternXFA2Java(pattern);
		SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);

		return dateFormat.format(date);
	}

	/**
	 * Template method for predefined time format mechanism
	 * 
	 * @param date
	 * @param locale
	 * @param pattern
	 *            Format pattern as defined by the form properties, e.g.
	 *            localized-general, localized-medium, localized-short,
	 *            localized-full, medium, short, full, dynamic, isodate
	 * 
	 * @return The formatted time token
	 */
	protected String timeFormatPredefined(Date date, Locale locale,
			String pattern) {
		return date.toString();
	}

	protected String tokenFormat(String category, String subCategory,
			Locale locale, String pattern, String value) {
		// A dotted category such as "date.short" sets a subcategory and selects the predefined
		// path; a category without a dot uses the picture pattern.
		if (subCategory == null) {
			PictureCategoryCustom type = PictureCategoryCustom.META
					.getItem(category);
			return tokenFormatCustom(type, locale, pattern, value);
		} else {
			PictureCategoryPredefined type = PictureCategoryPredefined.META
					.getItem(category);
			return tokenFormatPredefined(type, locale, subCategory, value);
		}
	}

	protected String tokenFormatCustom(PictureCategoryCustom type,
			Locale locale, String pattern, String value) {
		if (type == PictureCategoryCustom.TEXT
				|| type == PictureCategoryCustom.NULL
				|| type == PictureCategoryCustom.ZERO) {
			return value;
		}
		if (type == PictureCategoryCustom.DATE) {
			// The parse returns null for input it cannot read; such a token is written as it is.
			Date date = tokenParseDate(value);
			return date == null ? value : dateFormatCustom(date, locale, pattern);
		}
		if (type == PictureCategoryCustom.TIME) {
			Date date = tokenParseTime(value);
			return date == null ? value : timeFormatCustom(date, locale, pattern);
		}
		if (type == PictureCategoryCustom.NUM) {
			double number = tokenParseNumber(value);
			return numberFormatCustom(number, locale, pattern);
		}
		return value;
	}

	protected String tokenFormatPredefined(PictureCategoryPredefined type,
			Locale locale, String pattern, String value) {
		if (type == PictureCategoryPredefined.DATE) {
			Date date = tokenParseDate(value);
			return date == null ? value : dateFormatPredefined(date, locale, pattern);
		}
		if (type == PictureCategoryPredefined.TIME) {
			Date date = tokenParseTime(value);
			return date == null ? value : timeFormatPredefined(date, locale, pattern);
		}
		if (type == PictureCategoryPredefined.DATETIME) {
			// Datetime values are parsed with the date formats only.
			Date date = tokenParseDate(value);
			return date == null ? value : datetimeFormatPredefined(date, locale, pattern);
		}
		if (type == PictureCategoryPredefined.NUM) {
			double number = tokenParseNumber(value);
			return numberFormatPredefined(number, locale, pattern);
		}
		return value;
	}

	/**
	 * @param value
	 * @return Parse the token as a date/time
	 * 
	 */
	private Date tokenParseDate(String value) {
		return DateTools.makeDate(value);
	}

	/**
	 * @param value
	 * @return Parse the token as a number
	 * 
	 */
	private double tokenParseNumber(String value) {
		return NumberTools.makeNumber(value);
	}

	/**
	 * @param value
	 * @return Parse the token as a time
	 * 
	 */
	private Date tokenParseTime(String value) {
		return DateTools.makeTime(value);
	}

	/**
	 * Only the first alternative is used; an alternate with no children throws
	 * NoSuchElementException.
	 */
	public void visitFromAlternate(AlternatePictureClause clause) {
		// currently we only support one selection - the first one
		clause.getChildren().iterator().next()
				.accept(this);
	}

	public void visitFromExpression(PictureClauseExpression expression) {
		String pattern = expression.getPattern();
		String localeName = expression.getLocale();
		Locale locale = null;
		// A locale named on the expression wins over the JVM default.
		if (localeName == null) {
			locale = Locale.getDefault();
		} else {
			locale = getLocale(localeName);
		}
		String category = expression.getCategory();
		String subCategory = null;
		if (category != null) {
			int index = category.indexOf('.');
			if (index > -1) {
				subCategory = category.substring(index + 1);
				category = category.substring(0, index);
			}
		}
		if (category == null) {
			category = guessCategory(pattern);
		}
		String value = readToken();
		// Once the input runs out, the expression writes nothing, while literals are still
		// written.
		if (value != null) {
			value = tokenFormat(category, subCategory, locale, pattern, value);
			output.write(value);
		}
	}

	public void visitFromLiteral(PictureClauseLiteral literal) {
		output.write(literal.getText());
	}

	public void visitFromSequence(SequentialPictureClause sequence) {
		for (IPictureClauseElement element : sequence.getChildren()) {
			element.accept(this);
		}
	}

}
