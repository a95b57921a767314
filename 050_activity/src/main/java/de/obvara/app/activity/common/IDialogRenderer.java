package de.obvara.app.activity.common;

/**
 * The kind of platform knowledge for controls required by {@link DialogMapper}
 * 
 * 
 */
public interface IDialogRenderer {

	/**
	 * Close a previously open dialog.
	 * 
	 * 
	 * @param entry
	 */
	public void closeFromEntryDialog(EntryDialog entry);

	/**
	 * Close a previously open dialog.
	 * 
	 * 
	 * @param dialog
	 */
	public void closeFromFileDialog(FileDialog dialog);

	/**
	 * Close a previously open dialog.
	 * 
	 * 
	 * @param dialog
	 */
	public void closeFromSelectionDialog(SelectionDialog dialog);

	/**
	 * Close a previously open dialog.
	 * 
	 * 
	 * @param dialog
	 */
	public void closeFromStateMonitorDialog(StateMonitorDialog dialog);

	/**
	 * Render the dialog according to platform conventions. Results will later
	 * be retrieved from the {@link Dialog} object using the expected methods.
	 * 
	 * @param aEntry
	 */
	public void openFromEntryDialog(EntryDialog aEntry);

	/**
	 * Render the dialog according to platform conventions. Results will later
	 * be retrieved from the {@link Dialog} object using the expected methods.
	 * 
	 * @param dialog
	 */
	public void openFromFileDialog(FileDialog dialog);

	/**
	 * Render the dialog according to platform conventions. Results will later
	 * be retrieved from the {@link Dialog} object using the expected methods.
	 * 
	 * @param selectionDialog
	 */
	public void openFromSelectionDialog(SelectionDialog selectionDialog);

	/**
	 * Render the dialog according to platform conventions. Results will later
	 * be retrieved from the {@link Dialog} object using the expected methods.
	 * 
	 * @param stateDialog
	 */
	public void openFromStateMonitorDialog(StateMonitorDialog stateDialog);
}
