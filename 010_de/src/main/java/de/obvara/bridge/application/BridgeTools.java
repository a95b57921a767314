package de.obvara.bridge.application;

import de.obvara.tools.expression.EvaluationException;
import de.obvara.tools.expression.ExpressionEvaluator;
import de.obvara.tools.functor.Args;

/**
 * Helpers of the bridge application.
 */
public class BridgeTools {

	/**
	 * The "about" page: application name and version, and the Java runtime and operating system
	 * the bridge runs on.
	 * 
	 * @return An HTML document
	 */
	public static String createAbout() {
		StringBuilder sb = new StringBuilder();
		String name = evaluate("app.name", "Bridge");
		// Name and values come from expressions and system properties, so all are escaped.
		sb.append("<html><head><meta charset=\"UTF-8\"><title>").append(escape(name))
				.append("</title></head><body>");
		sb.append("<h1>").append(escape(name)).append("</h1>");
		sb.append("<table>");
		row(sb, "Version", evaluate("app.version", ""));
		// A missing system property shows as the text "null".
		row(sb, "Java", System.getProperty("java.vendor") + " " + System.getProperty("java.version"));
		row(sb, "System", System.getProperty("os.name") + " " + System.getProperty("os.version") + " ("
				+ System.getProperty("os.arch") + ")");
		sb.append("</table></body></html>");
		return sb.toString();
	}

	protected static String escape(String value) {
		// Ampersand first, else the entities added by the later replacements would be escaped
		// again. Quotes stay, so this suits element text only.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	protected static String evaluate(String expression, String defaultValue) {
		try {
			Object value = ExpressionEvaluator.get().evaluate(expression, Args.create());
			// A null value or failed evaluation gives the default, e.g. an empty version cell.
			return value == null ? defaultValue : String.valueOf(value);
		} catch (EvaluationException e) {
			return defaultValue;
		}
	}

	protected static void row(StringBuilder sb, String label, String value) {
		sb.append("<tr><td>").append(escape(label)).append("</td><td>").append(escape(value))
				.append("</td></tr>");
	}

	private BridgeTools() {
	}
}
