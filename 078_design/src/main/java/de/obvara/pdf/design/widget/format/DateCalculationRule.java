/*
 * Date calculation builds a calculation script in two parts: it loads the text of EXTDate.js from
 * resources next to the runtime class, then appends a call EXTDate(dateType, pattern). A new rule
 * uses the date type NOW and the first display pattern of DateFormat. The superclass commit calls
 * generateScripts, and the result reaches the field's calculation trigger through
 * setCalculationScript.
 */
package de.obvara.pdf.design.widget.format;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.stream.StreamTools;
import de.obvara.tools.string.StringTools;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.List;

public class DateCalculationRule extends FieldCalculationRule {

	public static final String TYPE = "date";
	public static final String DATE_NOW = "NOW";

	public static final String[] DATETYPES = { DATE_NOW };

	/**
	 * Copied once from DateFormat's display list, so the extra patterns come first and PATTERNS[0]
	 * is "dd.mm.yy".
	 */
	public static final String PATTERNS[];

	static {
		List datePatterns = new DateFormat().getDisplayPatterns();
		PATTERNS = (String[]) datePatterns
				.toArray(new String[datePatterns.size()]);
	}

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private String dateType;
	private String pattern;

	public DateCalculationRule() {
		super();
		dateType = DATE_NOW;
		pattern = PATTERNS[0];
	}

	@Override
	protected void generateScripts() {
		StringBuilder script = new StringBuilder();

		// Load the function script
		script.append(loadFunctionScript()).append(StringTools.LS);

		// Generate the function call
		script.append("EXTDate(");
		// A null value is emitted as the JavaScript literal null; any other value is wrapped in
		// single quotes. With the defaults the call is EXTDate('NOW','dd.mm.yy');
		if (getDateType() == null) {
			script.append("null");
		} else {
			script.append("'").append(getDateType()).append("'");
		}
		script.append(",");
		if (getPattern() == null) {
			script.append("null");
		} else {
			script.append("'").append(getPattern()).append("'");
		}
		script.append(");");

		// Generate the script for the field
		setCalculationScript(script.toString());
	}

	public String getDateType() {
		return dateType;
	}

	/**
	 * The label is looked up under the message key "DateCalculationRule.DateTypeLabel." followed
	 * by the given type, for example ...DateTypeLabel.NOW.
	 */
	public String getDateTypeLabel(String dateType) {
		return Msg.getString("DateCalculationRule.DateTypeLabel." + dateType);
	}

	public String getPattern() {
		return pattern;
	}

	@Override
	public String getType() {
		return TYPE;
	}

	protected String loadFunctionScript() {
		// The relative name is resolved against the package of the runtime class, so a subclass in
		// another package looks in its own package.
		InputStream is = getClass().getResourceAsStream("EXTDate.js");
		try {
			return StreamTools.getString(is, (Charset) null);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * The parameter is stored as the date type.
	 */
	public void setDateType(String operation) {
		this.dateType = operation;
	}

	public void setPattern(String pattern) {
		this.pattern = pattern;
	}
}
