package de.obvara.swt.viewer.common;

import de.obvara.tools.message.IMessage;
import de.obvara.tools.progress.IProgressMonitor;
import de.obvara.tools.reporter.IReporter;

import java.text.DateFormat;
import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * An {@link IReporter} that lists the messages reported to it in a table (time, kind, text).
 * Reports may come from any thread.
 */
public class ReporterViewer extends Viewer<Object> implements IReporter {

	/**
	 * Assigned in createControl, which the base constructor calls; no initializer, so the
	 * assignment is not overwritten afterwards.
	 */
	private Table table;

	public ReporterViewer(Composite parent, int style) {
		super(parent, style);
	}

	protected void add(final String kind, final String text) {
		if (!isControlAlive()) {
			return;
		}
		// Taken on the reporting thread, so the time is that of the report, not of when the row is
		// added.
		final String time = DateFormat.getTimeInstance().format(new Date());
		Display display = table.getDisplay();
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// The table may be disposed between asyncExec and this run.
				if (table.isDisposed()) {
					return;
				}
				// Index 0: the newest message is listed first.
				TableItem item = new TableItem(table, SWT.NONE, 0);
				item.setText(new String[] { time, kind, text == null ? "" : text });
			}
		};
		// On the UI thread the row is added at once, so getMessageCount already counts it on
		// return.
		if (display.getThread() == Thread.currentThread()) {
			runnable.run();
		} else {
			display.asyncExec(runnable);
		}
	}

	/**
	 * Remove all messages.
	 */
	public void clear() {
		if (isControlAlive()) {
			table.removeAll();
		}
	}

	@Override
	protected Control createControl(Composite parent, int style) {
		table = new Table(parent, style | SWT.BORDER | SWT.FULL_SELECTION
				| SWT.V_SCROLL);
		// No header; rows are time, kind, text.
		table.setHeaderVisible(false);
		table.setLinesVisible(true);
		new TableColumn(table, SWT.NONE).setWidth(80);
		new TableColumn(table, SWT.NONE).setWidth(70);
		new TableColumn(table, SWT.NONE).setWidth(600);
		return table;
	}

	public int getMessageCount() {
		return isControlAlive() ? table.getItemCount() : 0;
	}

	@Override
	public IProgressMonitor reportActivityStart(final IMessage message, int flags) {
		add("activity", message == null ? null : message.getString());
		return new IProgressMonitor() {
			@Override
			public void begin(String name, float totalWork) {
				add("activity", name);
			}

			@Override
			public void end() {
				// With a null message the row reads " done".
				add("activity", (message == null ? "" : message.getString()) + " done");
			}

			@Override
			public boolean isCancelled() {
				// Cancellation is never requested through this monitor.
				return false;
			}

			@Override
			public void subTask(String name) {
				add("activity", name);
			}

			@Override
			public void worked(float work) {
				// only the steps are listed
			}
		};
	}

	@Override
	public void reportError(String title, String message, Throwable throwable, int flags) {
		String text = message;
		// The throwable's text is appended only if it has one; title "Save", message "failed",
		// throwable "disk full" gives "Save: failed (disk full)".
		if (throwable != null && throwable.getMessage() != null) {
			text = message + " (" + throwable.getMessage() + ")";
		}
		add("error", title == null ? text : title + ": " + text);
	}

	@Override
	public void reportMessage(String title, String message, int flags) {
		add("message", title == null ? message : title + ": " + message);
	}

	@Override
	public void reportStatus(String message, int flags) {
		add("status", message);
	}

}
