/*
 * Builds a calculation script that calls EXTDate with a date type and a display pattern.
 * generateScripts puts the text of the EXTDate.js resource first, then adds a call with both
 * values either quoted or as null. It stores the result with setCalculationScript, and commit then
 * writes it to the field. The defaults are NOW and the first DateFormat display pattern.
 */
package de.obvara.pdf.design.widget.format;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.stream.StreamTools;
import de.obvara.tools.string.StringTools;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.List;

/**
 * Implementation of the date calculation object.
 * 
 */
public class DateCalculationRule extends FieldCalculationRule {
	public static final String TYPE = "date"; //$NON-NLS-1$
	public static final String DATE_NOW = "NOW"; //$NON-NLS-1$

	public static final String[] DATETYPES = new String[] { DATE_NOW };

	public static final String[] PATTERNS;

	static {
		// The list comes from DateFormat.getDisplayPatterns, which puts the PATTERNS_EXT entries
		// first, so PATTERNS[0] here is "dd.mm.yy".
		final List<String> l = new DateFormat().getDisplayPatterns();
		PATTERNS = l.toArray(new String[l.size()]);
	}

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private String dateType = DATE_NOW;

	private String pattern = PATTERNS[0];

	@Override
	protected void generateScripts() {
		StringBuilder buffer = new StringBuilder();
		buffer.append(loadFunctionScript()).append(StringTools.LS);
		buffer.append("EXTDate("); //$NON-NLS-1$
		if (getDateType() == null) {
			buffer.append("null"); //$NON-NLS-1$
		} else {
			// Each value is placed between single quotes as it is; for example, type NOW with
			// pattern dd.mm.yy gives EXTDate('NOW','dd.mm.yy');
			buffer.append("'").append(getDateType()).append("'"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		buffer.append(","); //$NON-NLS-1$
		if (getPattern() == null) {
			buffer.append("null"); //$NON-NLS-1$
		} else {
			buffer.append("'").append(getPattern()).append("'"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		buffer.append(");"); //$NON-NLS-1$
		setCalculationScript(buffer.toString());
	}

	public String getDateType() {
		return dateType;
	}

	public String getDateTypeLabel(String type) {
		// The key is the prefix plus the type; for example, NOW looks up
		// DateCalculationRule.DateTypeLabel.NOW.
		return Msg.getString("DateCalculationRule.DateTypeLabel." + type); //$NON-NLS-1$
	}

	public String getPattern() {
		return pattern;
	}

	@Override
	public String getType() {
		return TYPE;
	}

	protected String loadFunctionScript() {
		// The resource is found relative to the package of the runtime class. If reading it fails,
		// the stack trace is printed and the empty string is returned, so the script holds only
		// the EXTDate call.
		InputStream stream = this.getClass().getResourceAsStream("EXTDate.js"); //$NON-NLS-1$
		try {
			return StreamTools.toString(stream, (Charset) null);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return ""; //$NON-NLS-1$
	}

	public void setDateType(String dateType) {
		this.dateType = dateType;
	}

	public void setPattern(String pattern) {
		this.pattern = pattern;
	}

}
