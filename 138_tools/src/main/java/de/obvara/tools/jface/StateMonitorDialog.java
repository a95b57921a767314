package de.obvara.tools.jface;

import de.obvara.tools.activity.ui.IReportStatusUI;
import de.obvara.tools.activity.ui.ReportStatusUpdater;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

/**
 * A dialog without buttons that shows the state of a running activity: its message, its current
 * step and its progress. It is driven by a {@link ReportStatusUpdater} and closes itself when the
 * activity is done; updates may come from any thread.
 */
public class StateMonitorDialog extends Dialog implements IReportStatusUI {

	/**
	 * Progress 0 to 1 is scaled to 0 to 1000, e.g. 0.25 gives 250.
	 */
	private static final int PROGRESS_MAX = 1000;

	private ProgressBar progressBar;

	private Label subTaskLabel;

	private Label taskLabel;

	private final String title;

	public StateMonitorDialog(Shell parentShell, String title) {
		super(parentShell);
		this.title = title;
	}

	@Override
	public void clearStatus(ReportStatusUpdater source) {
		runInUI(new Runnable() {
			@Override
			public void run() {
				// Once closed the shell is disposed, so later updates are dropped by runInUI.
				close();
			}
		});
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		if (title != null) {
			newShell.setText(title);
		}
	}

	@Override
	protected Control createButtonBar(Composite parent) {
		// No button bar, so the dialog is closed through clearStatus.
		return null;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		taskLabel = new Label(composite, SWT.WRAP);
		GridData data = new GridData(SWT.FILL, SWT.NONE, true, false);
		// A fixed width, so long messages wrap instead of widening the dialog.
		data.widthHint = convertHorizontalDLUsToPixels(250);
		taskLabel.setLayoutData(data);
		subTaskLabel = new Label(composite, SWT.WRAP);
		subTaskLabel.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		progressBar = new ProgressBar(composite, SWT.HORIZONTAL);
		progressBar.setMaximum(PROGRESS_MAX);
		progressBar.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		return composite;
	}

	/**
	 * Runs <code>runnable</code> in the thread of the dialog's display, now if already there;
	 * does nothing if the dialog is not (or no longer) shown.
	 */
	protected void runInUI(final Runnable runnable) {
		Shell shell = getShell();
		// Before open and after close there is no shell; updates then are lost, not queued.
		if (shell == null || shell.isDisposed()) {
			return;
		}
		Display display = shell.getDisplay();
		// SWT widgets may only be touched in the display's thread. There it runs at once, so it
		// keeps its order with other UI calls.
		if (display.getThread() == Thread.currentThread()) {
			runnable.run();
		} else {
			display.asyncExec(new Runnable() {
				@Override
				public void run() {
					// Checked again, as the dialog may close between posting and running.
					Shell current = getShell();
					if (current != null && !current.isDisposed()) {
						runnable.run();
					}
				}
			});
		}
	}

	/**
	 * Sets the style of the shell (the callers choose modality and decorations); public so the
	 * style can be set from outside before the dialog opens.
	 */
	@Override
	public void setShellStyle(int newShellStyle) {
		super.setShellStyle(newShellStyle);
	}

	@Override
	public void updateStatus(ReportStatusUpdater source, final String text) {
		runInUI(new Runnable() {
			@Override
			public void run() {
				taskLabel.setText(text == null ? "" : text); //$NON-NLS-1$
				// A text-only update clears the step and leaves the progress.
				subTaskLabel.setText(""); //$NON-NLS-1$
			}
		});
	}

	@Override
	public void updateStatus(ReportStatusUpdater source, final String taskName,
			final String subTaskName, final float progress) {
		runInUI(new Runnable() {
			@Override
			public void run() {
				taskLabel.setText(taskName == null ? "" : taskName); //$NON-NLS-1$
				subTaskLabel.setText(subTaskName == null ? "" : subTaskName); //$NON-NLS-1$
				progressBar.setSelection(Math.round(progress * PROGRESS_MAX));
			}
		});
	}
}
