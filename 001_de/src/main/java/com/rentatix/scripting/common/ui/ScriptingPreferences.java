/*
 * Preferences page for general scripting settings: two path fields and a console checkbox, backed
 * by the scripting environment's preferences. createControl fills the widgets from the keys
 * searchpath, initpath and showConsole, with the paths defaulting to empty text. pageCommit writes
 * the current widget values back under the same keys before the superclass commit.
 */
package com.rentatix.scripting.common.ui;

import com.rentatix.claptz.common.preferences.swt.CommonPreferencesPage;
import com.rentatix.scripting.common.ScriptingEnvironment;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.preferences.IPreferencesSupport;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class ScriptingPreferences extends CommonPreferencesPage {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	static public final String NAME = "com.rentatix.scripting.common.ui.ScriptingPreferences";

	private Button showConsoleCheckBox = null;

	private Text searchPath;
	private Text initPath;

	private Composite composite;

	public ScriptingPreferences() {
		super(Msg.getString("ScriptingPreferences.TitlePage", new Object[0])); //$NON-NLS-1$
	}

	public void createControl(Composite parent) {
		composite = new Composite(parent, SWT.NONE);
		setControl(composite);
		initializeDialogUnits(composite);
		// Two columns pair each label with its field; the later rows use a placeholder or a span
		// so that this pairing still holds.
		GridLayout gridLayout = new GridLayout(2, false);
		SWTTools.configureLayout(gridLayout, false);
		composite.setLayout(gridLayout);

		Label searchPathLabel = new Label(composite, SWT.NONE);
		searchPathLabel.setText(Msg.getString("ScriptingPreferences.SearchPath", new Object[0])); //$NON-NLS-1$
		searchPath = new Text(composite, SWT.BORDER);

		// An empty default means a missing key shows as an empty field instead of failing.
		searchPath.setText(getPreferences().get("searchpath", ""));

		GridData gd_soure = new GridData(SWT.FILL,
				SWT.NONE, true, false);

		searchPath.setLayoutData(gd_soure);

		Label initPathLabel = new Label(composite, SWT.NONE);
		initPathLabel.setText(Msg.getString("ScriptingPreferences.GlobalPath", new Object[0])); //$NON-NLS-1$
		initPath = new Text(composite, SWT.BORDER);

		initPath.setText(getPreferences().get("initpath", ""));

		GridData gd_initFile = new GridData(SWT.FILL,
				SWT.NONE, true, false);

		initPath.setLayoutData(gd_initFile);

		// This empty placeholder fills the left cell so the separator label lands in the right
		// column, aligned with the fields.
		new Label(composite, SWT.NONE);
		Label linesLabel = new Label(composite, SWT.NONE);
		linesLabel.setText(Msg
				.getString("ScriptingPreferences.LabelSeparator", new Object[0])); //$NON-NLS-1$

		showConsoleCheckBox = new Button(composite, SWT.CHECK);
		showConsoleCheckBox.setText(Msg
				.getString("ScriptingPreferences.LabelShowConsole", new Object[0])); //$NON-NLS-1$
		showConsoleCheckBox.setSelection(getPreferences().getBoolean(
				"showConsole"));
		GridData gd_showHexMode = new GridData(SWT.FILL,
				SWT.NONE, true, false);
		// Spanning both columns gives the checkbox a row of its own.
		gd_showHexMode.horizontalSpan = 2;
		showConsoleCheckBox.setLayoutData(gd_showHexMode);

	}

	@Override
	protected IPreferencesSupport getPreferencesSupport() {
		// Supplies the scripting environment as this page's preferences support.
		return ScriptingEnvironment.get();
	}

	@Override
	protected boolean pageCommit() {
		// The keys must match those read in createControl, and the widgets must exist, so this
		// relies on createControl having run.
		getPreferences().put("searchpath", searchPath.getText());
		getPreferences().put("initpath", initPath.getText());
		getPreferences().put("showConsole",
				showConsoleCheckBox.getSelection());
		return super.pageCommit();
	}
}
