package de.obvara.tools.license;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;

/**
 * THis should be used instead of the inefficient
 * <code>java.text.SimpleDateFormat</code> with a fixed format MM/dd/yyyy.
 * 
 */
public class LicenseDateFormat extends Format {

	/**
	 * One Calendar per thread, because format mutates it and a shared Calendar would race.
	 */
	private ThreadLocal calendar = new ThreadLocal() {
		@Override
		protected Object initialValue() {
			return Calendar.getInstance();
		}
	};

	public static LicenseDateFormat getInstance() {
		return new LicenseDateFormat();
	}

	/**
	 * Output is always MM/dd/yyyy, zero-padded to two digits for month and day; a year below 1000
	 * is not padded.
	 */
	@Override
	public StringBuffer format(Object obj, StringBuffer buffer,
			FieldPosition field) {
		Calendar calendar;
		if (obj instanceof Date) {
			calendar = (Calendar) this.calendar.get();
			calendar.setTime((Date) obj);
		} else if (obj instanceof Calendar) {
			// don't set time in this case, may have been set before
			// (like milliseconds)
			calendar = (Calendar) obj;
		} else if (obj instanceof Long) {
			// Long and Integer are taken as milliseconds since the epoch, read in the calendar's
			// default time zone.
			calendar = (Calendar) this.calendar.get();
			calendar.setTime(new Date(((Long) obj).longValue()));
		} else if (obj instanceof Integer) {
			calendar = (Calendar) this.calendar.get();
			calendar.setTime(new Date(((Integer) obj).longValue()));
		} else {
			// Unsupported types do not throw; the marker text is appended so callers get a string.
			return buffer.append("<formatting error>");
		}
		// MM
		int month = calendar.get(Calendar.MONTH) + 1;
		if (month < 10) {
			buffer.append("0");
		}
		buffer.append(month);
		buffer.append("/");
		// dd
		int day = calendar.get(Calendar.DATE);
		if (day < 10) {
			buffer.append("0");
		}
		buffer.append(day);
		buffer.append("/");
		// yyyy
		buffer.append(calendar.get(Calendar.YEAR));
		return buffer;
	}

	/**
	 * Parse a date string of the following format: MM/dd/yyyy Example:
	 * 12/01/2004
	 * 
	 * @param source
	 *            The date time to be parsed.
	 * @param pos
	 *            Contract holding the start index and error index
	 * 
	 * @return the parsed <code>Date</code>object, if successful.
	 * 
	 * @see java.text.Format#parseObject(java.lang.String,
	 *      java.text.ParsePosition)
	 */
	@Override
	public Object parseObject(String source, ParsePosition pos) {
		StringTokenizer tokens = new StringTokenizer(source, "/", false);
		pos.setErrorIndex(-1);
		// we consume the whole string
		pos.setIndex(source.length());
		try {
			String sMonth = tokens.nextToken();
			int month = Integer.parseInt(sMonth);
			String sDay = tokens.nextToken();
			int day = Integer.parseInt(sDay);
			String sYear = tokens.nextToken();
			int year = Integer.parseInt(sYear);
			// The date is set to 23:59:59 local time so a validto day still counts until its end,
			// e.g. 12/01/2004 becomes 1 Dec 2004 23:59:59.
			return new Date(year - 1900, month - 1, day, 23, 59, 59);
		} catch (NumberFormatException e) {
			// Missing tokens throw NoSuchElementException, which is not caught here; extra tokens
			// are ignored.
			return null;
		}
	}
}
