/*
 * Preferences page for script security: a read-only combo chooses the action for insecure scripts,
 * and a list edits the trusted script files. createControl builds the widgets, then initValues
 * loads the stored action and parses the serialized trusted-file text into a TrustedScriptFiles
 * object that add and delete change in place. After each change updateList feeds that object's
 * files to the viewer again, and updateButtons enables delete only while an entry is selected.
 * pageCommit stores the chosen action's id and the reserialized file list back into the scripting
 * environment's preferences.
 */
package com.rentatix.scripting.common.ui;

import com.rentatix.claptz.common.preferences.swt.CommonPreferencesPage;
import com.rentatix.claptz.common.ui.UITools;
import com.rentatix.scripting.common.EnumInsecureScriptActions;
import com.rentatix.scripting.common.ScriptingEnvironment;
import com.rentatix.scripting.common.TrustedScriptFiles;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.preferences.IPreferencesSupport;
import de.obvara.tools.preferences.PreferencesTools;
import de.obvara.tools.swt.EnumerationContentProvider;
import de.obvara.tools.swt.EnumerationLabelProvider;
import de.obvara.tools.swt.SWTTools;

import java.io.File;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;

public class ScriptingSecurityPreferences extends CommonPreferencesPage {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	static public final String NAME = "com.rentatix.scripting.common.ScriptingSecurityPreferences";

	private ComboViewer insecureScriptsActionCombo;

	private Button addButton;
	private Button deleteButton;
	private ListViewer elementList;
	/**
	 * Working copy of the trusted files, created in initValues; edits reach the preferences only
	 * when pageCommit serializes it.
	 */
	private TrustedScriptFiles trustedFiles;

	private Composite composite;

	public ScriptingSecurityPreferences() {
		super(Msg.getString("ScriptingSecurityPreferences.TitlePage", new Object[0])); //$NON-NLS-1$
	}

	public void createControl(Composite parent) {
		composite = new Composite(parent, SWT.NONE);
		setControl(composite);
		initializeDialogUnits(composite);

		GridLayout gl_composite = new GridLayout(1, false);
		SWTTools.configureLayout(gl_composite, false);
		composite.setLayout(gl_composite);

		Label label = new Label(composite, SWT.NONE);
		label.setText(Msg
				.getString("ScriptingSecurityPreferences.InsecureScriptsAction", new Object[0])); //$NON-NLS-1$

		Combo combo = new Combo(composite, SWT.READ_ONLY);
		insecureScriptsActionCombo = new ComboViewer(combo);
		insecureScriptsActionCombo
				.setLabelProvider(new EnumerationLabelProvider());
		insecureScriptsActionCombo
				.setContentProvider(new EnumerationContentProvider());
		// The combo's items come from the enumeration's META descriptor, shown through the
		// enumeration label provider.
		insecureScriptsActionCombo.setInput(EnumInsecureScriptActions.META);

		Group grpScriptSecurity = new Group(composite, SWT.NONE);
		grpScriptSecurity.setText(Msg
				.getString("ScriptingSecurityPreferences.TrustedScriptFiles", new Object[0])); //$NON-NLS-1$
		grpScriptSecurity.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				true));
		GridLayout gl_composite_1 = new GridLayout(2, false);
		SWTTools.configureLayout(gl_composite_1, true);
		grpScriptSecurity.setLayout(gl_composite_1);

		// Checked, disabled and without a listener, this checkbox only displays that the
		// installation directory is trusted; its state is never read or saved.
		Button installationDirButton = new Button(grpScriptSecurity, SWT.CHECK);
		installationDirButton.setText(Msg
				.getString("ScriptingSecurityPreferences.TrustedInstallationDir", new Object[0])); //$NON-NLS-1$
		installationDirButton.setSelection(true);
		installationDirButton.setEnabled(false);
		GridData fd_installationDirButton = new GridData();
		fd_installationDirButton.horizontalSpan = 2;
		installationDirButton.setLayoutData(fd_installationDirButton);

		// The list takes one column and three rows, so the add and remove buttons stack in the
		// second column beside it.
		List elementWidget = new List(grpScriptSecurity, SWT.SINGLE | SWT.H_SCROLL
				| SWT.V_SCROLL | SWT.BORDER);
		elementWidget.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				true, 1, 3));

		elementList = new ListViewer(elementWidget);
		elementList.setContentProvider(new ArrayContentProvider());
		elementList.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				// Elements are the File objects from trustedFiles, each shown by its absolute
				// path.
				return ((File) element).getAbsolutePath();
			}
		});
		elementList.addSelectionChangedListener(new ISelectionChangedListener() {

			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				updateOnSelectionChanged();
			}
		});

		elementWidget.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// The Delete key removes the selected entry; setting doit to false stops the
				// widget from processing the key further.
				if (SWT.DEL == e.character) {
					elementDelete();
					e.doit = false;
				}
			}
		});

		addButton = new Button(grpScriptSecurity, SWT.NONE);
		addButton.setText(Msg.getString("ScriptingSecurityPreferences.labelAdd", new Object[0])); //$NON-NLS-1$
		addButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				elementAdd();
			}
		});
		GridData gd_addButton = new GridData(SWT.FILL, SWT.TOP, false, false);
		addButton.setLayoutData(gd_addButton);

		deleteButton = new Button(grpScriptSecurity, SWT.NONE);
		deleteButton.setText(Msg
				.getString("ScriptingSecurityPreferences.labelRemove", new Object[0])); //$NON-NLS-1$
		deleteButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				elementDelete();
			}
		});
		GridData gd_deleteButton = new GridData(SWT.FILL, SWT.TOP, false,
				false);
		deleteButton.setLayoutData(gd_deleteButton);

		// initValues uses the combo, the list and both buttons, so it can only run after all of
		// them are created above.
		initValues();
	}

	protected void elementAdd() {
		String filename = UITools
				.queryFilenameLoad(
						Msg.getString("ScriptingSecurityPreferences.FileDialog.Title", new Object[0]),
						new String[] { "*.*" },
						new String[] { Msg
								.getString("ScriptingSecurityPreferences.FileDialog.AllFiles", new Object[0]) },
						null);
		// A null filename leaves the list unchanged.
		if (filename == null) {
			return;
		}
		File f = new File(filename);
		trustedFiles.addFile(f);
		updateList();
		// Selecting the new entry lets the user see it, and updateButtons then enables delete for
		// it.
		elementList.setSelection(new StructuredSelection(f));
		updateButtons();
	}

	protected void elementDelete() {
		IStructuredSelection selection = (IStructuredSelection) elementList
				.getSelection();
		// With nothing selected there is nothing to remove, for example when Delete is pressed on
		// an empty list.
		if (selection.isEmpty()) {
			return;
		}
		// The list was created with SWT.SINGLE, so the first element is the only selected one.
		File f = (File) selection.getFirstElement();
		trustedFiles.removeFile(f);
		updateList();
		updateButtons();
	}

	@Override
	protected IPreferencesSupport getPreferencesSupport() {
		return ScriptingEnvironment.get();
	}

	protected void initValues() {
		EnumInsecureScriptActions action = (EnumInsecureScriptActions) EnumInsecureScriptActions.META
				.getItemOrDefault(getPreferences().get("insecureScriptAction"));
		insecureScriptsActionCombo.setSelection(new StructuredSelection(action));
		// The trusted list is read with getLarge and written with putLarge under the same key;
		// when absent it is parsed from empty text.
		String s = PreferencesTools.getLarge(getPreferences(), "trustedFiles",
				"");
		trustedFiles = TrustedScriptFiles.parseTrustedScriptFiles(s);
		updateList();
		updateButtons();
	}

	@Override
	protected boolean pageCommit() {
		IStructuredSelection selection = (IStructuredSelection) insecureScriptsActionCombo
				.getSelection();
		EnumInsecureScriptActions action = (EnumInsecureScriptActions) selection
				.getFirstElement();
		// The action is stored by its id, which is the form initValues hands back to
		// getItemOrDefault.
		getPreferences().put("insecureScriptAction", action.getId());

		PreferencesTools.putLarge(getPreferences(), "trustedFiles",
				trustedFiles.serializeTrustedScriptFiles());
		return super.pageCommit();
	}

	protected void updateButtons() {
		// Add stays enabled in both branches; only delete follows the selection.
		if (((IStructuredSelection) elementList.getSelection()).isEmpty()) {
			addButton.setEnabled(true);
			deleteButton.setEnabled(false);
		} else {
			addButton.setEnabled(true);
			deleteButton.setEnabled(true);
		}
	}

	protected void updateList() {
		elementList.setInput(trustedFiles.getFiles());
	}

	protected void updateOnSelectionChanged() {
		// Selection changes from mouse, keyboard or setSelection calls all come through here to
		// refresh the buttons.
		updateButtons();
	}
}
