/*
 * Base renderer whose close methods forget each dialog's control and whose open methods only log
 * the dialog. Platform renderers extend these steps with real display work.
 */
package de.obvara.app.activity.common;

import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

public abstract class CommonDialogRenderer implements IDialogRenderer {

	private static final ILogger Log = PACKAGE.Log;

	public CommonDialogRenderer() {
		super();
	}

	@Override
	public void closeFromEntryDialog(EntryDialog dialog) {
		// Clearing the control lets AWTDialogMapper.close and basicClose treat the dialog as
		// already closed and skip it on a later call.
		dialog.setControl(null);
	}

	@Override
	public void closeFromFileDialog(FileDialog dialog) {
		dialog.setControl(null);
	}

	@Override
	public void closeFromSelectionDialog(SelectionDialog dialog) {
		dialog.setControl(null);
	}

	@Override
	public void closeFromStateMonitorDialog(StateMonitorDialog dialog) {
		dialog.setControl(null);
	}

	@Override
	public void openFromEntryDialog(EntryDialog aEntry) {
		Log.log(Level.DEBUG, "EntryDialog '" + aEntry.getTitle() + "' message '" + aEntry.getMessage()
				+ "'");
	}

	@Override
	public void openFromFileDialog(FileDialog aFileDialog) {
		Log.log(Level.DEBUG, "FileDialog '" + aFileDialog.getTitle() + "' message '"
				+ aFileDialog.getMessage() + "'");
	}

	@Override
	public void openFromSelectionDialog(SelectionDialog aDialog) {
		Log.log(Level.DEBUG, "SelectionDialog '" + aDialog.getTitle());
	}

	@Override
	public void openFromStateMonitorDialog(StateMonitorDialog aDialog) {
		// State monitors log at INFO, while the other dialog kinds log only at DEBUG.
		Log.log(Level.INFO, "StateMonitorDialog '" + aDialog.getTitle() + "' message '"
				+ aDialog.getMessage() + "'");
	}


}
