package com.rentatix.claptz.common.ui.swt;

import com.rentatix.claptz.tools.ui.swt.SWTStageTools;

import de.obvara.app.activity.common.Dialog;
import de.obvara.app.activity.common.DialogMapper;
import de.obvara.app.activity.common.IDialogRenderer;
import de.obvara.swt.context.DisplayProvider;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class SWTDialogMapper extends DialogMapper {

	private final static ILogger Log = PACKAGE.Log;

	/**
	 * Created on demand by createDefaultShell and replaced once it has been disposed.
	 */
	private Shell defaultShell;

	private IDialogRenderer dialogRenderer;

	private final SWTToolkit toolkit;

	public SWTDialogMapper(SWTToolkit toolkit) {
		super();
		this.toolkit = toolkit;
		dialogRenderer = new SWTDialogRenderer(toolkit);
	}

	/**
	 * A dialog without a control was never opened or is already closed, so there is nothing to
	 * hand to the renderer.
	 */
	protected void basicClose(final Dialog dialog) {
		if (dialog.getControl() == null) {
			return;
		}
		dialog.close(dialogRenderer);
	}

	protected void basicOpen(final Dialog dialog) {
		dialog.open(dialogRenderer);
	}

	/**
	 * Close dialog
	 * 
	 */
	public void close(final Dialog dialog) {
		if (dialog.getControl() == null) {
			return;
		}
		// invokeUpdate runs the close immediately on the UI thread or when there is no display,
		// and otherwise queues it without waiting.
		getToolkit().invokeUpdate(new Runnable() {
			public void run() {
				basicClose(dialog);
			}
		});
	}

	protected Shell createDefaultShell() {
		if ((defaultShell == null) || defaultShell.isDisposed()) {
			Log.log(Level.INFO, "create default shell");
			Rectangle bounds = getDisplay().getPrimaryMonitor().getBounds();
			// invisible shell in the center of the primary monitor
			int x = bounds.x + (bounds.width / 2);
			int y = bounds.y + (bounds.height / 2);
			// NO_TRIM and ON_TOP give a borderless shell that stays above other windows and can
			// act as a dialog parent.
			defaultShell = new Shell(getDisplay(), SWT.NO_TRIM | SWT.ON_TOP);
			defaultShell.setBounds(x, y, 0, 0);
			defaultShell.open();
		}
		return defaultShell;
	}

	protected Display getDisplay() {
		return DisplayProvider.get().getDisplay();
	}

	public Shell getParentShell() {
		return SWTStageTools.getShell(getTopLevelComponent());
	}

	/**
	 * Get a shell to use as parent.
	 */
	public Shell getParentShellOrDefault() {
		Shell shell = getParentShell();
		if ((shell == null) || shell.isDisposed()) {
			shell = getDisplay().getActiveShell();
			if ((shell == null) || shell.isDisposed()) {
				shell = createDefaultShell();
			}
		}
		return shell;
	}

	public SWTToolkit getToolkit() {
		return toolkit;
	}

	/**
	 * Open dialog
	 * 
	 */
	public void open(final Dialog dialog) {
		// Silent or headless mode calls the renderer directly, and the renderer then only logs the
		// dialog's defaults.
		if ((getToolkit().isSilent()) || (getDisplay() == null)) {
			basicOpen(dialog);
			return;
		}

		if (getDisplay().getThread() == Thread.currentThread()) {
			basicOpen(dialog);
		} else {
			// A blocking dialog is opened with syncExec, so the caller waits for it; otherwise
			// asyncExec queues it and returns at once.
			if (dialog.isBlock()) {
				getDisplay().syncExec(new Runnable() {
					public void run() {
						basicOpen(dialog);
					}
				});
			} else {
				getDisplay().asyncExec(new Runnable() {
					public void run() {
						basicOpen(dialog);
					}
				});
			}
		}
	}

}
