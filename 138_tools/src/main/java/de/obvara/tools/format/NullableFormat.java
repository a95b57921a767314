package de.obvara.tools.format;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;

/**
 * A {@link Format} that formats null as a fixed text and hands anything else to another format.
 */
public class NullableFormat extends Format {

	private static final long serialVersionUID = 1L;

	private final Format format;

	private final String nullText;

	public NullableFormat(final Format format, final String nullText) {
		this.format = format;
		this.nullText = nullText;
	}

	@Override
	public StringBuffer format(final Object obj, final StringBuffer toAppendTo, final FieldPosition pos) {
		if (obj == null) {
			return toAppendTo.append(nullText);
		}
		return format.format(obj, toAppendTo, pos);
	}

	@Override
	public Object parseObject(final String source, final ParsePosition pos) {
		// The null text parses back to null and consumes the whole source, so null survives a
		// round trip.
		if (source == null || source.equals(nullText)) {
			// For a null source the index stays where it was, which signals that nothing was
			// parsed.
			pos.setIndex(source == null ? pos.getIndex() : source.length());
			return null;
		}
		return format.parseObject(source, pos);
	}
}
