package de.obvara.scripting.api;

/**
 * The output console of a scripting language.
 */
public interface IConsole {

	/**
	 * Remove all output.
	 */
	public void clear();

	/**
	 * Hide the console; show() brings it back.
	 */
	public void hide();

	/**
	 * Whether the console shows itself when a new entry is written.
	 */
	public boolean isShowOnNewEntries();

	/**
	 * Write <code>object</code> and a line end.
	 */
	public void println(Object object);

	/**
	 * Set whether writing a new entry shows the console.
	 */
	public void setShowOnNewEntries(boolean show);

	public void show();

}
