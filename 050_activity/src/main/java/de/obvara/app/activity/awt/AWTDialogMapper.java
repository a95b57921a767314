/*
 * Routes dialog open and close requests onto the AWT toolkit, handing each dialog to one
 * AWTDialogRenderer built from the same toolkit.
 */
package de.obvara.app.activity.awt;

import de.obvara.app.activity.common.Dialog;
import de.obvara.app.activity.common.DialogMapper;
import de.obvara.app.activity.common.IDialogRenderer;
import de.obvara.tools.ui.Toolkit;
import de.obvara.tools.yalf.api.ILogger;

public class AWTDialogMapper extends DialogMapper {

	private static final ILogger Log = PACKAGE.Log;

	private final AWTToolkit toolkit;

	private final IDialogRenderer dialogRenderer;

	protected AWTDialogMapper(AWTToolkit toolkit) {
		super();
		this.toolkit = toolkit;
		this.dialogRenderer = new AWTDialogRenderer(toolkit);
	}

	protected void basicClose(Dialog dialog) {
		// Checked again because the queued close may run after an earlier close has already
		// cleared the control through the renderer.
		if (dialog.getControl() == null) {
			return;
		}
		dialog.close(dialogRenderer);
	}

	protected void basicOpen(Dialog dialog) {
		dialog.open(dialogRenderer);
	}

	@Override
	public void close(final Dialog dialog) {
		if (dialog.getControl() == null) {
			return;
		}
		getToolkit().invokeUpdate(new Runnable() {
			public void run() {
				basicClose(dialog);
			}
		});
	}

	public AWTToolkit getToolkit() {
		return toolkit;
	}

	@Override
	public void open(final Dialog dialog) {
		// In silent mode the dialog is opened on the calling thread. Blocking dialogs wait through
		// invokeNow, with any exception dropped. All others are queued with invokeLater and return
		// at once.
		if (getToolkit().isSilent()) {
			basicOpen(dialog);
		} else if (dialog.isBlock()) {
			try {
				Toolkit.get().invokeNow(new Runnable() {
					public void run() {
						basicOpen(dialog);
					}
				});
			} catch (Exception e) {
			}
		} else {
			Toolkit.get().invokeLater(new Runnable() {
				public void run() {
					basicOpen(dialog);
				}
			});
		}
	}
}
