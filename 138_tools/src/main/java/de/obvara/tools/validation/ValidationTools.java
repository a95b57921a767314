package de.obvara.tools.validation;

import de.obvara.tools.notice.INotice;

/**
 * Static helpers for validation results.
 */
public class ValidationTools {

	/**
	 * The texts of all notices of <code>result</code>, one per line.
	 */
	public static String getSummary(IValidationResult result) {
		// The lowest int lets notices of every severity pass.
		return getSummary(result, Integer.MIN_VALUE);
	}

	/**
	 * The texts of the notices of <code>result</code> with a severity of at least
	 * <code>severity</code>, one per line; an empty string if there are none.
	 */
	public static String getSummary(IValidationResult result, int severity) {
		StringBuilder sb = new StringBuilder();
		// A null result gives an empty summary.
		if (result == null) {
			return "";
		}
		for (INotice notice : result.getNotices()) {
			if (notice.getSeverity() < severity) {
				continue;
			}
			// A newline goes only between entries, never after the last one.
			if (sb.length() > 0) {
				sb.append('\n');
			}
			sb.append(notice.getString());
		}
		return sb.toString();
	}

	private ValidationTools() {
	}

}
