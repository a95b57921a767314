package de.obvara.pdf.design.widget.format;

import de.obvara.tools.stream.StreamTools;
import de.obvara.tools.string.StringTools;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

public class NumberFormat extends NumericFormat {
	public static final String TYPE = "number"; //$NON-NLS-1$
	public static final String EXT_NUMBER_FORMAT = "EXTNumber_Format"; //$NON-NLS-1$
	public static final String EXT_NUMBER_KEYSTROKE = "EXTNumber_Keystroke"; //$NON-NLS-1$

	private int negativeFlags;
	private Object dummy;
	private String currencyTag = ""; //$NON-NLS-1$
	private boolean leading = false;

	public NumberFormat() {
		super();
	}

	public NumberFormat(int decimals, int separator, int negativeFlags,
			Object dummy, String currencyTag, boolean leading) {
		super(decimals, separator);
		setNegativeFlags(negativeFlags);
		setDummy(dummy);
		setCurrencyTag(currencyTag);
		setLeading(leading);
	}

	protected String createScript(String functionName, boolean extended) {
		String encoded = getCurrencyTagEncoded();
		StringBuilder buffer = new StringBuilder();
		if (extended) {
			buffer.append(loadFunctionScript()).append(StringTools.LS);
		}
		buffer.append(functionName);
		// decimals, separator, negativeFlags, dummy, currencyTag, leading
		buffer
				.append("(").append(getDecimals()).append(",") //$NON-NLS-1$ //$NON-NLS-2$
				.append(getSeparator()).append(",") //$NON-NLS-1$
				.append(getNegativeFlags()).append(",") //$NON-NLS-1$
				.append(0).append(",") //$NON-NLS-1$
				.append("\"").append(encoded == null ? "" : encoded).append("\"").append(",") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				.append(isLeading()).append(");"); //$NON-NLS-1$ //$NON-NLS-2$
		return buffer.toString();
	}
	
	@Override
	protected void generateScripts() {
		// Indices 4 and 5 are the apostrophe patterns in NumericFormat; only these reach the
		// extended functions, which need their source inlined.
		if (getSeparator() > 3) {
			setFormatScript(createScript(EXT_NUMBER_FORMAT, true));
			setKeyStrokeScript(createScript(EXT_NUMBER_KEYSTROKE, true));
		} else {
			setFormatScript(createScript("AFNumber_Format", false)); //$NON-NLS-1$
			setKeyStrokeScript(createScript("AFNumber_Keystroke", false)); //$NON-NLS-1$
		}
	}

	public String getCurrencyTag() {
		return currencyTag;
	}

	public String getCurrencyTagEncoded() {
		if (getCurrencyTag() == null) {
			return null;
		}
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < getCurrencyTag().length(); i++) {
			char ch = getCurrencyTag().charAt(i);
			buffer.append("\\u"); //$NON-NLS-1$
			String string = Integer.toString(ch, 16);
			for (int j = string.length(); j < 4; j++) {
				buffer.append('0');
			}
			buffer.append(string);
		}
		return buffer.toString();
	}

	public Object getDummy() {
		return dummy;
	}

	public int getNegativeFlags() {
		return negativeFlags;
	}

	@Override
	public String getType() {
		return TYPE;
	}

	public boolean isLeading() {
		return leading;
	}
		
	/**
	 * On an IOException the stack trace is printed and an empty string is returned, so the call
	 * line is still produced without the function definition.
	 */
	protected String loadFunctionScript() {
		InputStream stream =  getClass().getResourceAsStream("EXTNumberFormat.js"); //$NON-NLS-1$
		try {
			return StreamTools.toString(stream, (Charset)null);
		} catch (IOException e) {
			e.printStackTrace();
			return ""; //$NON-NLS-1$
		}
	}
	
	public void setCurrencyTag(String currencyTag) {
		this.currencyTag = currencyTag;
	}

	public void setDummy(Object dummy) {
		this.dummy = dummy;
	}

	public void setLeading(boolean leading) {
		this.leading = leading;
	}

	public void setNegativeFlags(int negativeFlags) {
		this.negativeFlags = negativeFlags;
	}
}
