package com.rentatix.claptz.common.settings;

/**
 * The non-modal dialog may be reused: PropertiesTools calls apply and then setSettingsContext
 * while it is not disposed.
 */
public interface ISettingsDialog<T> {

	/**
	 * Ask <code>this</code> to apply its current settings to each object
	 * represented by the {@link ISettingsContext} supplied to
	 * <code>this</code> before.
	 * <p>
	 * 
	 * Once the settings are applied the dialog <code>this</code> is not valid
	 * any more. {@link #setSettingsContext(ISettingsContext)} can be used to
	 * reuse the dialog with a new {@link ISettingsContext}.
	 */
	public void apply();

	/**
	 * The settings object displayed.
	 */
	public ISettingsContext<T> getSettingsContext();

	/**
	 * Checked before reuse; a disposed dialog is replaced by a new one.
	 */
	boolean isDisposed();

	/**
	 * Open the dialog on the display.
	 * 
	 * @return A result value can be returned.
	 */
	public int open();

	/**
	 * Show the page with the id <code>pageName</code>, if there is one.
	 */
	public void selectPage(String pageName);

	/**
	 * Change the displayed settings object to <code>settingsContext</code>.
	 * 
	 * @param settingsContext
	 *            The new {@link ISettingsContext} to display.
	 */
	public void setSettingsContext(ISettingsContext<T> settingsContext);

}
