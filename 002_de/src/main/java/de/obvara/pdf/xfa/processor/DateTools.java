package de.obvara.pdf.xfa.processor;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTools {

	// date formats will be tried in sequence
	public static DateFormat[] dateFormat = new DateFormat[6];

	// time formats will be tried in sequence
	public static DateFormat[] timeFormat = new DateFormat[4];

	static {
		// Formats are built once from the default locale at class load, so later changes to the
		// default locale do not affect parsing.
		dateFormat[0] = DateFormat.getDateInstance(DateFormat.SHORT);
		dateFormat[1] = DateFormat.getDateInstance(DateFormat.MEDIUM);
		dateFormat[2] = DateFormat.getDateInstance(DateFormat.LONG);
		dateFormat[3] = DateFormat.getDateInstance(DateFormat.FULL);
		// Only the language is compared, so any English locale reads compact dates month first and
		// every other language reads them day first.
		if (Locale.getDefault().getLanguage()
				.equals(Locale.ENGLISH.getLanguage())) {
			dateFormat[4] = new SimpleDateFormat("MMddyy"); //$NON-NLS-1$
			dateFormat[5] = new SimpleDateFormat("MMddyyyy"); //$NON-NLS-1$
		} else {
			dateFormat[4] = new SimpleDateFormat("ddMMyy"); //$NON-NLS-1$
			dateFormat[5] = new SimpleDateFormat("ddMMyyyy"); //$NON-NLS-1$
		}
		// Strict parsing makes an impossible date such as month 13 fail and pass on to the next
		// format instead of rolling over.
		for (int i = 0; i < dateFormat.length; i++) {
			dateFormat[i].setLenient(false);
		}
		timeFormat[0] = DateFormat.getTimeInstance(DateFormat.SHORT);
		timeFormat[1] = DateFormat.getTimeInstance(DateFormat.MEDIUM);
		timeFormat[2] = DateFormat.getTimeInstance(DateFormat.LONG);
		timeFormat[3] = DateFormat.getTimeInstance(DateFormat.FULL);
	}

	/**
	 * Maps XFA date symbols to SimpleDateFormat symbols one character at a time, e.g. "DD.MM.YYYY"
	 * becomes "dd.MM.yyyy"; characters without a mapping are copied unchanged.
	 */
	public static String convertDatePatternXFA2Java(String pattern) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < pattern.length(); i++) {
			char ch = pattern.charAt(i);
			switch (ch) {
			case 'J':
				// JDK: day in year
				sb.append('D');
				break;
			case 'D':
				// JDK: day in month
				sb.append('d');
				break;
			case 'W':
				// JDK: week in year
				sb.append('w');
				break;
			case 'w':
				// JDK: week in month
				sb.append('W');
				break;
			case 'Y':
				// JDK: "Y" is week in year - > "Y" is digits of year
				sb.append('y');
				break;
			default:
				sb.append(ch);
			}
		}
		// JDK: AM/PM marker
		return sb.toString().replaceAll("tt", "a"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Maps XFA time symbols to SimpleDateFormat symbols, e.g. "HH:MM:SS" becomes "HH:mm:ss"; 'h'
	 * and 'H' pass through because they already mean the same in both.
	 */
	public static String convertTimePatternXFA2Java(String pattern) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < pattern.length(); i++) {
			char ch = pattern.charAt(i);
			switch (ch) {
			case 'K':
				// JDK: clockhour of day -> hour of am/pm
				sb.append('k');
				break;
			case 'k':
				// JDK: hour of am/pm
				sb.append('K');
				break;
			case 'M':
				// JDK: minute
				sb.append('m');
				break;
			case 'S':
				// JDK: seconds
				sb.append('s');
				break;
			case 'F':
				// JDK: seconds fraction
				sb.append('S');
				break;
			default:
				sb.append(ch);
			}
		}
		// JDK: AM/PM marker
		return sb.toString().replaceAll("tt", "a"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * 
	 * @param value
	 *            A string that will be transformed into a date
	 * @return A date object
	 */
	public static Date makeDate(String value) {
		return parseDateTime(value, dateFormat);
	}

	/**
	 * 
	 * @param value
	 *            A string that will be transformed into a time
	 * @return A time object
	 */
	public static Date makeTime(String value) {
		return parseDateTime(value, timeFormat);
	}

	/**
	 * Try all date formats successively and return the first one returning a
	 * non null value.
	 */
	protected static Date parseDateTime(String value, DateFormat[] formats) {
		// Null and blank input return null rather than throwing, so callers must accept a null
		// date.
		if ((value == null) || (value.trim().length() == 0)) {
			return null;
		}
		// Order matters: the first format that parses wins, so the short locale format is tried
		// before the compact digit-only forms.
		for (int i = 0; i < formats.length; i++) {
			DateFormat dateFormat2 = formats[i];
			try {
				return dateFormat2.parse(value);
			} catch (ParseException e) {
				// try the next format
			}
		}
		return null;
	}

}
