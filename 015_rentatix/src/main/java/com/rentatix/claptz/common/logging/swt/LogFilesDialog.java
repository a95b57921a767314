/*
 * Opens a non-modal window for reading the log files listed by LogTools. show builds the window: a
 * combo of file names, a button that opens the log directory in the desktop file explorer, a
 * multi-line text area and a close button. showLogFile loads the chosen file into the text area
 * and puts its path in the title. Combo entries are added in the same order as the list, so a
 * combo index is also an index into logFiles.
 */
package com.rentatix.claptz.common.logging.swt;

import com.rentatix.tools.desktop.ExplorerLauncher;

import de.obvara.tools.file.FileTools;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reporter.Reporter;
import de.obvara.tools.swt.SWTTools;
import de.obvara.tools.yalf.common.LogTools;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class LogFilesDialog {
	static private final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Show a dialog in which the user can browse the available log files.
	 * 
	 */
	static public void show() {
		// With no log files, a message is reported instead and no window is built, which also
		// keeps the later get(0) from running on an empty list.
		final List<File> logFiles = LogTools.getLogFiles();
		if (logFiles == null || logFiles.isEmpty()) {
			Reporter.get().reportMessage(
					Msg.getString("LogFilesDialog.Show"), //$NON-NLS-1$
					Msg.getString("LogFilesDialog.NoLog"), //$NON-NLS-1$
					0);
			return;
		}

		// The new shell is parented to the active shell of the calling thread's display, so show
		// must run on the SWT UI thread.
		final Shell logShell = new Shell(Display.getCurrent().getActiveShell(),
				SWT.SHELL_TRIM);
		logShell.setSize(800, 400);
		logShell.setLocation(SWTTools.getCenterLocation(logShell));
		SWTTools.configureShell(logShell);

		logShell.setLayout(new GridLayout());

		// MAIN COMPOSITE
		Composite mainComposite = new Composite(logShell, SWT.NONE);
		mainComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// The grid has three columns: the label, combo and button share the first row, and the
		// text area and close button each span all three.
		mainComposite.setLayout(new GridLayout(3, false));

		// LOG FILE LABEL
		Label lblLog = new Label(mainComposite, SWT.NONE);
		lblLog.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		lblLog.setText(Msg.getString("LogFilesDialog.Log")); //$NON-NLS-1$

		// LOG COMBO
		final Combo combo = new Combo(mainComposite, SWT.DROP_DOWN);
		combo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		for (File file : logFiles) {
			combo.add(file.getName());
		}

		// OPEN LOG FOLDER BUTTON
		Button open = new Button(mainComposite, SWT.PUSH);
		open.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		open.setText("..."); //$NON-NLS-1$
		open.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent event) {
				File logDirectory = LogTools.getLogDirectory();
				if (logDirectory != null) {
					// Does nothing if LogTools reports no log directory.
					new ExplorerLauncher().launch(logDirectory.getPath());
				}
			}
		});

		// LOG TEXT
		final Text textLog = new Text(mainComposite, SWT.MULTI | SWT.BORDER
				| SWT.H_SCROLL | SWT.V_SCROLL);
		textLog.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3,
				1));
		combo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent event) {
				// The selection index is used directly to pick the file from logFiles.
				showLogFile(logShell,
						logFiles.get(((Combo) event.widget).getSelectionIndex()),
						textLog);
			}
		});

		// CLOSE BUTTON
		Button button = new Button(mainComposite, SWT.PUSH);
		GridData btnCloseData = new GridData(SWT.END, SWT.NONE, true,
				false);
		btnCloseData.minimumWidth = 100;
		btnCloseData.horizontalSpan = 3;
		button.setLayoutData(btnCloseData);
		button.setText(IDialogConstants.CLOSE_LABEL);
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent event) {
				// Disposing the shell closes the window.
				logShell.dispose();
			}
		});

		// SHOW THE FIRST LOG
		combo.select(0);
		// Shows the first file at once, so the window opens with the first log already loaded.
		showLogFile(logShell, logFiles.get(0), textLog);

		// open does not run an event loop here, so show returns while the window stays open.
		logShell.open();
	}

	/**
	 * Display the content of <tt>file</tt>.
	 * 
	 * @param logShell
	 *            Shell which title should be changed to <tt>file</tt>.
	 * @param file
	 *            Selected log file.
	 * @param log
	 *            Textarea into which the file's content will be displayed.
	 */
	static protected void showLogFile(Shell logShell, File file, Text log) {
		// Reads the whole file into one string. On a read error, the text area shows a localized
		// error message instead of the exception being thrown.
		String text = ""; //$NON-NLS-1$
		try {
			text = FileTools.toString(file);
		} catch (IOException e) {
			text = Msg.getString("LogFilesDialog.ErrorReadingLogFile"); //$NON-NLS-1$
		}
		log.setText(text);
		// The title is formatted from the message bundle, with the file's absolute path as its
		// single argument.
		logShell.setText(Msg.getString("LogFilesDialog.TitleLogFile", //$NON-NLS-1$
				new Object[] { file.getAbsolutePath() }));
	}
}
