/*
 * Turns the generic entry, file, selection and state-monitor dialog models into SWT and JFace
 * dialogs and copies the user's answer back into the model. Each open method first checks the
 * toolkit: when it is silent or has no display, it only logs the model's current default and
 * returns, leaving the result fields unchanged. Otherwise it calls the superclass, activates a
 * parent shell from SWTStageTools.getShellOrDefault, runs the native dialog and stores a result
 * code. The close methods treat the model's control as a JFace Window and close it before calling
 * the superclass.
 */
package com.rentatix.claptz.common.ui.swt;

import com.rentatix.claptz.tools.ui.swt.SWTStageTools;

import de.obvara.app.activity.common.CommonDialogRenderer;
import de.obvara.app.activity.common.Dialog;
import de.obvara.app.activity.common.EntryDialog;
import de.obvara.app.activity.common.FileDialog;
import de.obvara.app.activity.common.SelectionDialog;
import de.obvara.app.activity.common.StateMonitorDialog;
import de.obvara.swt.dialog.InputDialog;
import de.obvara.tools.activity.ui.ReportStatusUpdater;
import de.obvara.tools.jface.SelectionDialogWithToggle;
import de.obvara.tools.swt.FileDialogTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

public class SWTDialogRenderer extends CommonDialogRenderer {

	private final static ILogger Log = PACKAGE.Log;

	private final SWTToolkit toolkit;

	public SWTDialogRenderer(final SWTToolkit toolkit) {
		super();
		this.toolkit = toolkit;
	}

	@Override
	public void closeFromEntryDialog(final EntryDialog dialog) {
		// Closes only when a control has been stored; the control is expected to be a JFace
		// Window, or the cast fails.
		if (dialog.getControl() != null) {
			((Window) dialog.getControl()).close();
		}
		super.closeFromEntryDialog(dialog);
	}

	@Override
	public void closeFromSelectionDialog(final SelectionDialog dialog) {
		if (dialog.getControl() != null) {
			((Window) dialog.getControl()).close();
		}
		super.closeFromSelectionDialog(dialog);
	}

	@Override
	public void closeFromStateMonitorDialog(final StateMonitorDialog dialog) {
		if (dialog.getControl() != null) {
			((Window) dialog.getControl()).close();
		}
		super.closeFromStateMonitorDialog(dialog);
	}

	/**
	 * Open entry dialog and request the user for an entry.
	 * 
	 * @param dialog
	 */
	@Override
	public void openFromEntryDialog(EntryDialog dialog) {
		if ((toolkit.isSilent()) || (toolkit.getDisplay() == null)) {
			Log.log(Level.INFO, "EntryDialog '" + dialog.getTitle()
					+ "' message '" + dialog.getMessage() + "' replied default "
					+ dialog.getResultEntry());
			return;
		}
		super.openFromEntryDialog(dialog);
		Shell shell = SWTStageTools.getShellOrDefault(dialog.getParent());
		// forceActive brings the parent to the front, so the dialog opened on it is not hidden
		// behind other windows.
		shell.forceActive();
		InputDialog inputDialog = new InputDialog(shell, dialog.getTitle(),
				dialog.getMessage(), dialog.getLabel(),
				dialog.getResultEntry(), dialog.isPassword());
		int buttonPressed = inputDialog.open();
		// The entered value is stored even when the user cancels; callers must check the result
		// code.
		dialog.setResultEntry(inputDialog.getValue());
		// Only Window.CANCEL counts as cancel, so any other button id is reported as RC_OK.
		dialog.setResultCode((buttonPressed == Window.CANCEL) ? Dialog.RC_CANCEL
				: Dialog.RC_OK);
	}

	/**
	 * Open file dialog and request the user for a filename
	 * 
	 * @param dialog
	 */
	@Override
	public void openFromFileDialog(FileDialog dialog) {
		String resultFilename;

		if ((toolkit.isSilent()) || (toolkit.getDisplay() == null)) {
			Log.log(Level.INFO, "FileDialog '" + dialog.getTitle()
					+ "' message '" + dialog.getMessage() + "' replied default "
					+ dialog.getFilename());
			return;
		}
		super.openFromFileDialog(dialog);
		Shell shell = SWTStageTools.getShellOrDefault(dialog.getParent());
		shell.forceActive();
		// Directory mode takes precedence over load mode; when neither flag is set, a save dialog
		// is shown and prefilled with the model's filename.
		if (dialog.isQueryDirectory()) {
			resultFilename = FileDialogTools.queryDirectory(shell,
					dialog.getTitle(), dialog.getMessage(), dialog.getPath());
		} else if (dialog.isQueryFileLoad()) {
			resultFilename = FileDialogTools.queryFilenameLoad(shell,
					dialog.getTitle(), dialog.getExtensions(),
					dialog.getNames(), dialog.getPath(),
					dialog.getDefaultExtensionIndex());
		} else {
			resultFilename = FileDialogTools.queryFilenameSave(shell,
					dialog.getTitle(), dialog.getExtensions(),
					dialog.getNames(), dialog.getPath(), dialog.getFilename());
		}
		dialog.setResultName(resultFilename);
		// The file helpers signal cancellation by returning null, so a null name becomes RC_CANCEL
		// and any other name RC_OK.
		dialog.setResultCode((resultFilename == null) ? Dialog.RC_CANCEL
				: Dialog.RC_OK);
	}

	@Override
	public void openFromSelectionDialog(SelectionDialog dialog) {
		SelectionDialogWithToggle selectionDialog;
		if ((toolkit.isSilent()) || (toolkit.getDisplay() == null)) {
			Log.log(Level.INFO, "SelectionDialog '" + dialog.getTitle()
					+ "' replied default " + dialog.getResultCode());
			return;
		}
		super.openFromSelectionDialog(dialog);
		Shell shell = SWTStageTools.getShellOrDefault(dialog.getParent());
		shell.forceActive();
		if (dialog.isShowToggle()) {
			selectionDialog = new SelectionDialogWithToggle(shell,
					dialog.getTitle(), dialog.getValues(),
					dialog.getToggleMessage(), dialog.isToggleValue());
		} else {
			// Without a toggle, the toggle message is null and its initial state is false.
			selectionDialog = new SelectionDialogWithToggle(shell,
					dialog.getTitle(), dialog.getValues(), null, false);
		}
		// Whether advanced entries are shown comes from a static SelectionDialog setting, not from
		// this dialog model.
		selectionDialog.setShowAdvanced(SelectionDialog.getShowAdvanced());
		selectionDialog.setShowCategories(dialog.isShowCategories());
		if (dialog.getPresentationProvider() != null) {
			selectionDialog.setPresentationProvider(dialog
					.getPresentationProvider());
		}
		// Base style is a resizable window with border, title and close box, in the default
		// orientation. Modal adds APPLICATION_MODAL and on-top adds ON_TOP; for example, a modal
		// on-top dialog gets both bits.
		int shellStyle = SWT.BORDER | SWT.CLOSE | SWT.TITLE | SWT.RESIZE
				| Window.getDefaultOrientation();
		if (dialog.isModal()) {
			shellStyle |= SWT.APPLICATION_MODAL;
		}
		if (dialog.isOnTop()) {
			shellStyle |= SWT.ON_TOP;
		}
		selectionDialog.setShellStyle(shellStyle);
		selectionDialog.setBlockOnOpen(dialog.isBlock());
		int buttonPressed = selectionDialog.open();
		dialog.setResultCode((buttonPressed == Window.CANCEL) ? Dialog.RC_CANCEL
				: Dialog.RC_OK);
		// Selection and toggle state are copied back whichever button was pressed.
		dialog.setSelection(selectionDialog.getSelection());
		dialog.setToggleValue(selectionDialog.getToggleState());
	}

	/**
	 * Open or update an open status dialog.
	 * 
	 * @param dialog
	 */
	@Override
	public void openFromStateMonitorDialog(final StateMonitorDialog dialog) {
		if ((toolkit.isSilent()) || (toolkit.getDisplay() == null)) {
			Log.log(Level.INFO, "StateMonitorDialog '" + dialog.getTitle()
					+ "' message '" + dialog.getMessage() + "' skipped");
			return;
		}
		super.openFromStateMonitorDialog(dialog);
		Shell shell = SWTStageTools.getShellOrDefault(dialog.getParent());
		shell.forceActive();
		de.obvara.tools.jface.StateMonitorDialog monitorDialog = new de.obvara.tools.jface.StateMonitorDialog(
				shell, dialog.getTitle());
		// The JFace dialog is stored as the control before opening, so closeFromStateMonitorDialog
		// can find and close it.
		dialog.setControl(monitorDialog);
		int shellStyle = SWT.BORDER | SWT.TITLE
				| Window.getDefaultOrientation();
		if (dialog.isModal()) {
			shellStyle |= SWT.APPLICATION_MODAL;
		} else {
			// A non-modal monitor gets MODELESS, a close box and a minimize button instead of
			// APPLICATION_MODAL.
			shellStyle |= SWT.MODELESS | SWT.CLOSE | SWT.MIN;
		}
		if (dialog.isOnTop()) {
			shellStyle |= SWT.ON_TOP;
		}
		monitorDialog.setShellStyle(shellStyle);
		monitorDialog.setBlockOnOpen(dialog.isBlock());
		// The dialog is filled with the model's current report status before it is shown.
		new ReportStatusUpdater(dialog.getReportStatus(), monitorDialog)
				.updateReportStatus();
		int returnCode = monitorDialog.open();
		// The raw return code of open is stored as the result index, with no mapping to RC_OK or
		// RC_CANCEL.
		dialog.setResultIndex(returnCode);
	}

}
