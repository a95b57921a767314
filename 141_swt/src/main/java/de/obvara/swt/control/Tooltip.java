package de.obvara.swt.control;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * A tool tip window that opens below the mouse pointer over a control after a delay and stays
 * until it is closed.
 */
public class Tooltip {

	private boolean closed;

	private final Control control;

	private Shell shell;

	private final String text;

	/**
	 * @param delay
	 *            milliseconds until the tool tip shows
	 */
	public Tooltip(Control control, String text, long delay) {
		super();
		this.control = control;
		this.text = text;
		// timerExec takes int milliseconds. A delay of 5,000,000,000 becomes Integer.MAX_VALUE,
		// and a negative one becomes 0.
		control.getDisplay().timerExec((int) Math.max(0, Math.min(Integer.MAX_VALUE, delay)), new Runnable() {
			@Override
			public void run() {
				open();
			}
		});
	}

	/**
	 * Close the tool tip (also before it opened).
	 */
	public void close() {
		// Set before anything else, so a timer still pending opens nothing later.
		closed = true;
		if (shell != null && !shell.isDisposed()) {
			shell.dispose();
		}
		shell = null;
	}

	public String getText() {
		return text;
	}

	public boolean isOpen() {
		return shell != null && !shell.isDisposed();
	}

	protected void open() {
		// The timer may fire after close() or after the control was disposed.
		if (closed || control.isDisposed()) {
			return;
		}
		Display display = control.getDisplay();
		// NO_FOCUS keeps the keyboard focus in the control under the pointer.
		shell = new Shell(control.getShell(), SWT.ON_TOP | SWT.TOOL | SWT.NO_FOCUS);
		shell.setLayout(new FillLayout());
		shell.setBackground(display.getSystemColor(SWT.COLOR_INFO_BACKGROUND));
		Label label = new Label(shell, SWT.WRAP);
		label.setForeground(display.getSystemColor(SWT.COLOR_INFO_FOREGROUND));
		label.setBackground(display.getSystemColor(SWT.COLOR_INFO_BACKGROUND));
		label.setText(text == null ? "" : text);
		Point size = shell.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		Point cursor = display.getCursorLocation();
		// Placed 20 pixels below the pointer so it does not cover it. The width is capped at 400
		// pixels.
		shell.setBounds(cursor.x, cursor.y + 20, Math.min(size.x, 400), size.y);
		shell.setVisible(true);
	}

}
