/*
 * Asks whether a given script file may run, offering four radio choices and a single OK button.
 * createDialogArea builds the choices, registers them in a list and preselects "execute"; every
 * radio listener routes through selectButton so that exactly one stays selected. Pressing OK calls
 * commit, which maps the selected radio to an integer that callers read through getResult after
 * open returns.
 */
package com.rentatix.scripting.common.ui;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.SWTTools;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class ScriptExecutionDialog extends TrayDialog {

	private static final IMessageBundle Msg = PACKAGE.Messages;
	private Button alwaysExecuteAnyScriptButton;
	private Button alwaysExecuteScriptButton;
	private Button blockScriptButton;
	/**
	 * Filled in createDialogArea and iterated by selectButton, so it is null until the dialog area
	 * exists.
	 */
	private List<Button> buttons;
	private Button executeScriptButton;
	private File scriptFile;
	/**
	 * Stays 0 unless commit sets it, so closing the window without pressing OK yields the same
	 * code as choosing block.
	 */
	private int result;

	/**
	 * Create the dialog.
	 * 
	 * @param parentShell
	 */
	public ScriptExecutionDialog(Shell parentShell, File scriptFile) {
		super(parentShell);
		this.scriptFile = scriptFile;
	}

	@Override
	protected void buttonPressed(int buttonId) {
		// The OK button is the only button this dialog creates; the radio state is read only when it
		// is pressed.
		if (buttonId == IDialogConstants.OK_ID) {
			commit();
		}
		// The superclass handles OK by closing the dialog, so commit has to run first, while the
		// radio widgets still exist.
		super.buttonPressed(buttonId);
	}

	protected void commit() {
		// result codes: 0 block, 1 execute, 2 always execute this script, 3 always execute any script
		if (blockScriptButton.getSelection()) {
			result = 0;
		} else if (executeScriptButton.getSelection()) {
			result = 1;
		} else if (alwaysExecuteScriptButton.getSelection()) {
			result = 2;
		} else if (alwaysExecuteAnyScriptButton.getSelection()) {
			result = 3;
		}
	}

	@Override
	protected void configureShell(Shell newShell) {
		newShell.setText(Msg.getString("ScriptExecutionDialog.Title", new Object[0]));
		SWTTools.configureShell(newShell);
		super.configureShell(newShell);
	}

	/**
	 * Create contents of the button bar.
	 * 
	 * @param parent
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Only OK is created, so refusing a script is done by choosing the block option rather
		// than by a Cancel button.
		createButton(parent, IDialogConstants.OK_ID,
				IDialogConstants.OK_LABEL, true);
	}

	/**
	 * Create contents of the dialog.
	 * 
	 * @param parent
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		GridLayout gl_container = new GridLayout();
		SWTTools.configureLayout(gl_container, true);
		container.setLayout(gl_container);
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		Label lblHintLabel = new Label(container, SWT.WRAP);
		lblHintLabel.setText(Msg.getString(
				"ScriptExecutionDialog.LabelMessage", new Object[] { scriptFile.getAbsolutePath() }));
		lblHintLabel.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));

		blockScriptButton = new Button(container, SWT.RADIO);
		blockScriptButton.setText(Msg.getString("ScriptExecutionDialog.LabelBlockScript", new Object[0]));
		blockScriptButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				selectButton(blockScriptButton);
			}
		});

		executeScriptButton = new Button(container, SWT.RADIO);
		executeScriptButton.setText(Msg.getString("ScriptExecutionDialog.LabelExecuteScript", new Object[0]));
		executeScriptButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				selectButton(executeScriptButton);
			}
		});

		alwaysExecuteScriptButton = new Button(container, SWT.RADIO);
		alwaysExecuteScriptButton.setText(Msg.getString("ScriptExecutionDialog.LabelAlwaysExecuteScript", new Object[0]));
		alwaysExecuteScriptButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				selectButton(alwaysExecuteScriptButton);
			}
		});

		alwaysExecuteAnyScriptButton = new Button(container, SWT.RADIO);
		alwaysExecuteAnyScriptButton.setText(Msg.getString("ScriptExecutionDialog.LabelAlwaysExecuteAnyScript", new Object[0]));
		alwaysExecuteAnyScriptButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				selectButton(alwaysExecuteAnyScriptButton);
			}
		});

		buttons = new ArrayList<Button>();
		buttons.add(blockScriptButton);
		buttons.add(executeScriptButton);
		buttons.add(alwaysExecuteScriptButton);
		buttons.add(alwaysExecuteAnyScriptButton);

		// Preselecting execute means pressing OK at once gives result 1.
		selectButton(executeScriptButton);
		return container;
	}

	@Override
	public Point getInitialLocation(Point initialSize) {
		// Both overrides only delegate to the superclass; they widen the methods' visibility from
		// protected to public.
		return super.getInitialLocation(initialSize);
	}

	@Override
	public Point getInitialSize() {
		return super.getInitialSize();
	}

	public int getResult() {
		return result;
	}

	protected void selectButton(Button buttonToSelect) {
		for (Button button : buttons) {
			// Comparing by identity leaves exactly one radio checked: for example, clicking
			// alwaysExecuteScriptButton sets it true and the other three false.
			button.setSelection(button == buttonToSelect);
		}
	}
}
