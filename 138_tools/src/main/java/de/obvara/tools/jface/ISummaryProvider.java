package de.obvara.tools.jface;

/**
 * An object (a wizard) that sums up what it did: messages, warnings and errors, as text.
 */
public interface ISummaryProvider {

	/**
	 * The errors, empty if none.
	 */
	public String getExceptionSummary();

	/**
	 * The messages, empty if none.
	 */
	public String getSummary();

	/**
	 * The warnings, empty if none.
	 */
	public String getWarningSummary();

	/**
	 * Asked apart from the text. SummaryPage shows its error message when this is true.
	 */
	public boolean hasExceptions();

	public boolean hasWarnings();
}
