package de.obvara.pdf.cds;

import java.text.DateFormat;
import java.text.ParseException;
import java.time.Instant;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.cos.COSString;

/**
 * A PDF date (D:YYYYMMDDHHmmSSOHH'mm'), kept as its text and parsed on
 * demand.
 */
public class CDSDate {

	/**
	 * The date in a COS string, or null.
	 *
	 * @param string the string
	 * @return the date
	 */
	public static CDSDate createFromCOS(COSString string) {
		return string == null ? null : new CDSDate(string.stringValue());
	}

	public static CDSDate createFromCos(COSObject object) {
		// Null when the object is not a string.
		return object == null || object.asString() == null ? null : createFromCOS(object.asString());
	}

	/**
	 * The date of a PDF date text, or null.
	 *
	 * @param text the text
	 * @return the date
	 */
	public static CDSDate createFromString(String text) {
		return text == null ? null : new CDSDate(text);
	}

	/**
	 * The date for a Date, Instant, Calendar, CDSDate or PDF date text.
	 *
	 * @param value the value
	 * @return the date, null for null
	 */
	public static CDSDate createFrom(Object value) {
		if (value == null) {
			return null;
		}
		if (value instanceof CDSDate) {
			return (CDSDate) value;
		}
		if (value instanceof Date) {
			return new CDSDate(toFormat((Date) value));
		}
		if (value instanceof Instant) {
			return new CDSDate(toFormat(Date.from((Instant) value)));
		}
		if (value instanceof Calendar) {
			return new CDSDate(toFormat((Calendar) value));
		}
		// Any other object is taken as its text without checking; a bad text only fails later in
		// toDate or toCalendar.
		return new CDSDate(String.valueOf(value));
	}

	public static CDSDate createFrom(Instant instant) {
		return instant == null ? null : new CDSDate(toFormat(Date.from(instant)));
	}

	/**
	 * The date in the display format of the default locale; empty if date is
	 * null or not parseable.
	 *
	 * @param date the date
	 * @return the text
	 */
	public static String format(CDSDate date) {
		if (date == null) {
			return ""; //$NON-NLS-1$
		}
		try {
			// A text that doesn't parse is answered unchanged; only null gives the empty string.
			return DateFormat.getDateTimeInstance().format(date.toDate());
		} catch (ParseException e) {
			return date.stringValue();
		}
	}

	/**
	 * The PDF date text for date in the local time zone.
	 *
	 * @param date the date
	 * @return the text
	 */
	public static String toFormat(Date date) {
		Calendar cal = new GregorianCalendar();
		cal.setTime(date);
		return toFormat(cal);
	}

	public static String toFormat(Calendar cal) {
		StringBuilder sb = new StringBuilder("D:"); //$NON-NLS-1$
		// Calendar months are zero based, hence the +1.
		sb.append(String.format("%04d%02d%02d%02d%02d%02d", //$NON-NLS-1$
				cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH),
				cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND)));
		// The offset in minutes includes daylight saving. For example, -210 becomes "-03'30'", and
		// 0 becomes "Z".
		int offset = (cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET)) / 60000;
		if (offset == 0) {
			sb.append('Z');
		} else {
			sb.append(offset < 0 ? '-' : '+');
			offset = Math.abs(offset);
			sb.append(String.format("%02d'%02d'", offset / 60, offset % 60)); //$NON-NLS-1$
		}
		return sb.toString();
	}

	/**
	 * Parses a PDF date text (lenient: missing parts default, the D: prefix
	 * is optional).
	 *
	 * @param text the text
	 * @return the calendar
	 * @throws ParseException if the text is no date
	 */
	public static Calendar toCalendar(String text) throws ParseException {
		if (text == null) {
			throw new ParseException("no date", 0); //$NON-NLS-1$
		}
		String s = text.trim();
		if (s.startsWith("D:")) { //$NON-NLS-1$
			s = s.substring(2);
		}
		// The defaults for month, day and time: a text of only the four year digits gives January
		// 1st, midnight.
		int[] fields = { 0, 1, 1, 0, 0, 0 };
		int[] lengths = { 4, 2, 2, 2, 2, 2 };
		int pos = 0;
		for (int i = 0; i < fields.length; i++) {
			// Parsing stops at the first part that is too short or not all digits. The later parts
			// keep their defaults, and the character there is read as the zone mark. Only a
			// missing year fails.
			if (pos + lengths[i] > s.length() || !isDigits(s, pos, lengths[i])) {
				if (i == 0) {
					throw new ParseException("invalid date " + text, pos); //$NON-NLS-1$
				}
				break;
			}
			fields[i] = Integer.parseInt(s.substring(pos, pos + lengths[i]));
			pos += lengths[i];
		}
		// Without a recognised zone mark, the default time zone applies.
		TimeZone zone = TimeZone.getDefault();
		if (pos < s.length()) {
			char c = s.charAt(pos);
			if (c == 'Z' || c == 'z') {
				zone = TimeZone.getTimeZone("UTC"); //$NON-NLS-1$
			} else if (c == '+' || c == '-') {
				// The apostrophes are dropped, so both HH'mm' and HHmm work. For example,
				// "+05'30'" gives 330 minutes.
				String rest = s.substring(pos + 1).replace("'", ""); //$NON-NLS-1$ //$NON-NLS-2$
				int hh = 0;
				int mm = 0;
				if (rest.length() >= 2 && isDigits(rest, 0, 2)) {
					hh = Integer.parseInt(rest.substring(0, 2));
				}
				if (rest.length() >= 4 && isDigits(rest, 2, 2)) {
					mm = Integer.parseInt(rest.substring(2, 4));
				}
				int offset = (hh * 60 + mm) * 60000 * (c == '-' ? -1 : 1);
				zone = new java.util.SimpleTimeZone(offset, "PDF"); //$NON-NLS-1$
			}
		}
		Calendar cal = new GregorianCalendar(zone);
		// Clears all fields, so that unset ones, such as milliseconds, are zero instead of taken
		// from the current time.
		cal.clear();
		// Calendar months are zero based, hence the -1.
		cal.set(fields[0], fields[1] - 1, fields[2], fields[3], fields[4], fields[5]);
		return cal;
	}

	/**
	 * Callers must ensure that pos + len is within s.
	 */
	private static boolean isDigits(String s, int pos, int len) {
		for (int i = pos; i < pos + len; i++) {
			if (!Character.isDigit(s.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	private final String text;

	/** The date now. */
	public CDSDate() {
		this(toFormat(new Date()));
	}

	public CDSDate(Date date) {
		this(toFormat(date));
	}

	public CDSDate(String text) {
		this.text = text;
	}

	/**
	 * The date as java date.
	 *
	 * @return the date
	 * @throws ParseException if the text is no valid date
	 */
	public Date toDate() throws ParseException {
		return toCalendar(text).getTime();
	}

	public Calendar toCalendar() throws ParseException {
		return toCalendar(text);
	}

	public Instant toInstant() throws ParseException {
		return toDate().toInstant();
	}

	public String stringValue() {
		return text;
	}

	/**
	 * The date as COS string.
	 *
	 * @return the string
	 */
	public COSString cosGetObject() {
		return COSString.create(text);
	}

	@Override
	public boolean equals(Object obj) {
		// Equality is by text, so the same instant written in another zone or without "D:" is not
		// equal.
		return obj instanceof CDSDate && ((CDSDate) obj).text.equals(text);
	}

	@Override
	public int hashCode() {
		return text.hashCode();
	}

	@Override
	public String toString() {
		return text;
	}
}
