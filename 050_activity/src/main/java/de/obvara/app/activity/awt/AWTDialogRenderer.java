/*
 * Adds AWT behaviour to the shared dialog renderer. Closing disposes the dialog's control as a
 * java.awt.Window before the superclass clears it. In silent mode each open logs the dialog's
 * preset answer at INFO instead of showing anything, and that answer stays as the dialog's reply.
 * When not silent, opening defers to the superclass.
 */
package de.obvara.app.activity.awt;

import de.obvara.app.activity.common.CommonDialogRenderer;
import de.obvara.app.activity.common.EntryDialog;
import de.obvara.app.activity.common.FileDialog;
import de.obvara.app.activity.common.SelectionDialog;
import de.obvara.app.activity.common.StateMonitorDialog;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.awt.Window;

public class AWTDialogRenderer extends CommonDialogRenderer {
	private static final ILogger Log = PACKAGE.Log;

	private final AWTToolkit toolkit;

	public AWTDialogRenderer(AWTToolkit toolkit) {
		super();
		this.toolkit = toolkit;
	}

	@Override
	public void closeFromEntryDialog(EntryDialog entry) {
		// A dialog that was never shown has no control, so only the superclass step runs.
		if (entry.getControl() != null) {
			((Window) entry.getControl()).dispose();
		}
		super.closeFromEntryDialog(entry);
	}

	@Override
	public void closeFromSelectionDialog(SelectionDialog dialog) {
		if (dialog.getControl() != null) {
			((Window) dialog.getControl()).dispose();
		}
		super.closeFromSelectionDialog(dialog);
	}

	@Override
	public void closeFromStateMonitorDialog(StateMonitorDialog dialog) {
		if (dialog.getControl() != null) {
			((Window) dialog.getControl()).dispose();
		}
		super.closeFromStateMonitorDialog(dialog);
	}

	@Override
	public void openFromEntryDialog(EntryDialog entry) {
		// The logged result entry is whatever was set before opening; nothing is asked of the
		// user.
		if (toolkit.isSilent()) {
			Log.log(Level.INFO, "EntryDialog '" + entry.getTitle() + "' message '"
					+ entry.getMessage() + "' replied default "
					+ entry.getResultEntry());
			return;
		} else {
			super.openFromEntryDialog(entry);
			entry.getParent();
			return;
		}
	}

	@Override
	public void openFromFileDialog(FileDialog dialog) {
		if (toolkit.isSilent()) {
			Log.log(Level.INFO, "FileDialog '" + dialog.getTitle() + "' message '"
					+ dialog.getMessage() + "' replied default "
					+ dialog.getFilename());
			return;
		} else {
			super.openFromFileDialog(dialog);
			dialog.getParent();
		}
	}

	@Override
	public void openFromSelectionDialog(SelectionDialog dialog) {
		// Unless a result was set beforehand, getResultCode reports the initial RC_CANCEL, which
		// is -1.
		if (toolkit.isSilent()) {
			Log.log(Level.INFO, "SelectionDialog '" + dialog.getTitle()
					+ "' replied default " + dialog.getResultCode());
		} else {
			super.openFromSelectionDialog(dialog);
			dialog.getParent();
		}
	}

	@Override
	public void openFromStateMonitorDialog(StateMonitorDialog stateDialog) {
		// State monitors have no default answer, so silent mode only logs that the dialog was
		// skipped.
		if (toolkit.isSilent()) {
			Log.log(Level.INFO, "StateMonitorDialog '" + stateDialog.getTitle()
					+ "' message '" + stateDialog.getMessage() + "' skipped");
			return;
		} else {
			super.openFromStateMonitorDialog(stateDialog);
			stateDialog.getParent();
		}
	}
}
