/*
 * Percent field format that builds AFPercent calls for separator indices 0–3. For higher indices
 * it builds EXTPercent calls prefixed with the bundled EXTPercentFormat.js source. Only the
 * decimals and the separator index are passed to the script.
 */
package de.obvara.pdf.design.widget.format;

import de.obvara.tools.stream.StreamTools;
import de.obvara.tools.string.StringTools;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

public class PercentFormat extends NumericFormat {
	public static final String TYPE = "percent"; //$NON-NLS-1$
	public static final String EXT_PERCENT_FORMAT = "EXTPercent_Format"; //$NON-NLS-1$
	public static final String EXT_PERCENT_KEYSTROKE = "EXTPercent_Keystroke"; //$NON-NLS-1$

	public PercentFormat() {
		super();
	}

	public PercentFormat(int decimals, int separator) {
		super(decimals, separator);
	}

	/**
	 * For example, decimals 2 and separator 0 give AFPercent_Format(2,0);. With extended set, the
	 * loaded function source and a line separator come first.
	 */
	protected String createScript(String functionName, boolean extended) {
		StringBuilder buffer = new StringBuilder();
		if (extended) {
			buffer.append(loadFunctionScript()).append(StringTools.LS);
		}
		buffer.append(functionName);
		buffer.append("(").append(getDecimals()).append(",") //$NON-NLS-1$ //$NON-NLS-2$
				.append(getSeparator()).append(");"); //$NON-NLS-1$ //$NON-NLS-2$
		return buffer.toString();
	}

	@Override
	protected void generateScripts() {
		// Separator indices 4 and 5 are the apostrophe patterns, which need the extended
		// functions.
		if (getSeparator() > 3) {
			setFormatScript(createScript(EXT_PERCENT_FORMAT, true));
			setKeyStrokeScript(createScript(EXT_PERCENT_KEYSTROKE, true));
		} else {
			setFormatScript(createScript("AFPercent_Format", false)); //$NON-NLS-1$
			setKeyStrokeScript(createScript("AFPercent_Keystroke", false)); //$NON-NLS-1$
		}
	}

	@Override
	public String getType() {
		return TYPE;
	}

	/**
	 * On an IOException the trace is printed and an empty string is returned instead of the
	 * function source.
	 */
	protected String loadFunctionScript() {
		InputStream stream = getClass().getResourceAsStream(
				"EXTPercentFormat.js"); //$NON-NLS-1$
		try {
			return StreamTools.toString(stream, (Charset) null);
		} catch (IOException e) {
			e.printStackTrace();
			return ""; //$NON-NLS-1$
		}
	}
}
