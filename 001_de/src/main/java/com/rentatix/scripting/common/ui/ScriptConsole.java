/*
 * Collects script output in an in-memory character buffer and mirrors it into an SWT window that
 * is built on demand. print appends text and may open the window through show; updateView then
 * copies the whole buffer into the text area on the UI thread and scrolls to the end, and clear
 * empties the buffer the same way. The buffer outlives the window: the dispose listener only nulls
 * the widget references, so a later show builds a new window and fills it with everything written
 * so far.
 */
package com.rentatix.scripting.common.ui;

import de.obvara.scripting.api.IConsole;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.swt.SWTTools;
import de.obvara.tools.ui.Toolkit;

import java.io.CharArrayWriter;
import java.io.IOException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ScriptConsole implements IConsole {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	private boolean showOnNewEntries;
	/**
	 * Holds all output since the last clear; the window is only a view of it, so text written
	 * while no window is open still appears when show runs.
	 */
	private final CharArrayWriter content = new CharArrayWriter();

	private Shell shell;
	private Text contentArea;

	@Override
	public void clear() {
		content.reset();
		updateView();
	}

	public CharArrayWriter getContent() {
		return content;
	}

	@Override
	public void hide() {
		if (shell == null) {
			return;
		}
		shell.close();
	}

	@Override
	public boolean isShowOnNewEntries() {
		return showOnNewEntries;
	}

	public void print(Object object) {
		try {
			// String.valueOf turns a null argument into the text "null" instead of failing.
			content.write(String.valueOf(object));
		} catch (IOException e) {
			// ignore
		}
		// show returns early when a window already exists, so this opens the window only on the
		// first entry after it was closed.
		if (isShowOnNewEntries()) {
			Toolkit.get().invokeNow(new Runnable() {
				@Override
				public void run() {
					show();
				}
			});
		}
		updateView();
	}

	@Override
	public void println(Object object) {
		print(object);
		// The line separator goes through print as well, so println can trigger show and refreshes
		// the whole view twice.
		print(StringTools.LS);
	}

	protected void scrollToEnd() {
		if (contentArea == null || contentArea.isDisposed()) {
			return;
		}
		// The caret is placed at the buffer length, which is the end of the text just copied in,
		// so showSelection scrolls to the last line.
		contentArea.setSelection(content.size());
		contentArea.showSelection();
	}

	@Override
	public void setShowOnNewEntries(boolean showOnNewEntries) {
		this.showOnNewEntries = showOnNewEntries;
	}

	@Override
	public void show() {
		if (shell != null) {
			return;
		}
		shell = new Shell(Display.getCurrent().getActiveShell(), SWT.DIALOG_TRIM
				| SWT.RESIZE);
		SWTTools.configureShell(shell);
		shell.setLayout(new FormLayout());
		shell.setText(Msg.getString("ScriptConsole.title", new Object[0])); //$NON-NLS-1$
		shell.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				// Resetting both fields lets show build a fresh window next time, and makes
				// updateView and scrollToEnd skip the disposed widgets.
				shell = null;
				contentArea = null;
			}
		});
		Composite g = new Composite(shell, SWT.NONE);
		FormData fd = new FormData();
		fd.left = new FormAttachment(0);
		fd.right = new FormAttachment(100);
		fd.top = new FormAttachment(0);
		fd.bottom = new FormAttachment(100);
		g.setLayoutData(fd);
		g.setLayout(new FormLayout());
		contentArea = new Text(g, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP
				| SWT.V_SCROLL | SWT.BORDER);
		contentArea.setText(content.toString());
		contentArea.setBackground(contentArea.getDisplay().getSystemColor(
				SWT.COLOR_WHITE));
		final Button deleteButton = new Button(g, SWT.PUSH);
		deleteButton.setText(Msg.getString("ScriptConsole.delete", new Object[0])); //$NON-NLS-1$
		deleteButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				clear();
			}
		});
		FormData fd1 = new FormData();
		fd1.left = new FormAttachment(0, 5);
		fd1.right = new FormAttachment(100, -5);
		fd1.top = new FormAttachment(0, 5);
		// The bottom of the text area is tied to the top of the button, so on resize the text
		// grows and the delete button stays in the bottom-right corner.
		fd1.bottom = new FormAttachment(deleteButton, -5);
		fd1.height = 250;
		fd1.width = 400;
		contentArea.setLayoutData(fd1);
		FormData fd2 = new FormData();
		fd2.right = new FormAttachment(100, -5);
		fd2.bottom = new FormAttachment(100, -5);
		deleteButton.setLayoutData(fd2);

		shell.pack();
		shell.open();
		scrollToEnd();
	}

	protected void updateView() {
		Toolkit.get().invokeNow(new Runnable() {
			@Override
			public void run() {
				// Null while no window is open; the buffer still keeps the text for the next show.
				if (contentArea != null) {
					contentArea.setText(getContent().toString());
					scrollToEnd();
				}
			}
		});
	}
}
