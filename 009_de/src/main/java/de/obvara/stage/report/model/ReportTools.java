package de.obvara.stage.report.model;

/**
 * Helpers for the text values of the report model.
 */
public class ReportTools {

	/**
	 * Makes a text safe for the HTML/XML report output: null gives an empty text and the markup
	 * characters are escaped.
	 */
	public static String format(String text) {
		if (text == null) {
			return "";
		}
		// The builder starts at the text length, since escaping only makes the text longer.
		StringBuilder sb = new StringBuilder(text.length());
		for (char c : text.toCharArray()) {
			switch (c) {
			// Escaping is one pass, so the entities written here are never escaped again.
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	private ReportTools() {
	}
}
