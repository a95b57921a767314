package de.obvara.tools.jface;

/**
 * A wizard page that the user may choose to skip (e.g. "always use these settings").
 */
public interface ISkipSupportPage {

	/**
	 * The name of the page; it identifies the page among the pages of its wizard.
	 */
	public String getName();

	/**
	 * True if the page is not shown at all.
	 */
	public boolean isHidden();

	/**
	 * True if the page is to be skipped.
	 */
	public boolean isSkipPage();

	/**
	 * True if the page offers to be skipped.
	 */
	public boolean mayBeSkipped();

	/**
	 * Sets whether the page is to be skipped.
	 */
	public void setSkipPage(boolean skip);
}
