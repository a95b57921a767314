/*
 * Preference page that edits two settings stored in the "args" node of the preferences supplied by
 * the factory registered under PDFSignatureContainerValidatorFactory.ID: an integer
 * "defaultPermissions" chosen with a pair of radio buttons, and a boolean
 * "considerTransformations" set with a check box. createControl builds the widgets and loads their
 * starting state from that node. pageCommit writes the widget state back before handing over to
 * the superclass commit. The two select methods keep the radio pair exclusive, both when loading
 * and when the user clicks.
 */
package com.rentatix.security.method.pdf.validation;

import com.rentatix.claptz.common.preferences.swt.CommonPreferencesPage;

import de.obvara.tools.factory.Outlet;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.IPreferencesSupport;
import de.obvara.tools.swt.GridLayoutTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

public class PDFValidatorPreferencePage extends CommonPreferencesPage {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * The widget fields are filled only by createControl and read by pageCommit, so a commit
	 * depends on the controls having been created first.
	 */
	private Button considerTransformationsButton;

	private Button defaultPermissions0;

	private Button defaultPermissions3;

	private Composite composite;

	public PDFValidatorPreferencePage() {
		super(Msg.getString("PDFValidatorPreferencePage.title")); //$NON-NLS-1$
	}

	public void createControl(Composite parent) {
		// The permissions group is created before the check box, so it appears above it in the
		// one-column panel.
		composite = createControlScrolledPanel(parent, 1);
		createPrefDefaultPermissions(composite);
		createPrefConsiderTransformations(composite);
	}

	private void createPrefConsiderTransformations(Composite parent) {
		considerTransformationsButton = new Button(parent,
				SWT.CHECK | SWT.WRAP);
		GridLayoutTools.applyHorizontalFill(considerTransformationsButton);
		considerTransformationsButton
				.setText(Msg
						.getString("PDFValidatorPreferencePage.LabelConsiderTransformations")); //$NON-NLS-1$
		// The check box starts in the state read from the node under the same key that pageCommit
		// writes.
		considerTransformationsButton.setSelection(getArgsNode().getBoolean(
				"considerTransformations")); //$NON-NLS-1$
	}

	/**
	 * Builds a titled group holding the two permission radio buttons and selects one of them from
	 * the stored value.
	 */
	private void createPrefDefaultPermissions(Composite parent) {
		Group permissions = new Group(parent, SWT.NONE);
		permissions.setText(Msg
				.getString("PDFValidatorPreferencePage.LabelPermissions")); //$NON-NLS-1$
		permissions.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		GridLayout layout = new GridLayout();
		GridLayoutTools.configureLayout(layout, true);
		permissions.setLayout(layout);
		defaultPermissions0 = new Button(permissions,
				SWT.RADIO | SWT.WRAP);
		GridLayoutTools.applyHorizontalFill(defaultPermissions0);
		defaultPermissions0.setText(Msg
				.getString("PDFValidatorPreferencePage.LabelPermissions0")); //$NON-NLS-1$
		// Each listener goes through the shared select method, so both buttons are set together
		// rather than only the clicked one.
		defaultPermissions0.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				selectPermissions0();
			}
		});
		defaultPermissions3 = new Button(permissions,
				SWT.RADIO | SWT.WRAP);
		GridLayoutTools.applyHorizontalFill(defaultPermissions3);
		defaultPermissions3.setText(Msg
				.getString("PDFValidatorPreferencePage.LabelPermissions3")); //$NON-NLS-1$
		defaultPermissions3.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				selectPermissions3();
			}
		});
		// Only 0 and 3 have a button. Any other stored value, say 5, reaches the else branch and
		// shows the 0 button, so the next commit stores 0.
		int permissions_value = getArgsNode().getInt("defaultPermissions"); //$NON-NLS-1$
		if (permissions_value == 0) {
			selectPermissions0();
		} else if (permissions_value == 3) {
			selectPermissions3();
		} else {
			selectPermissions0();
		}
	}

	/**
	 * Every read and write on this page goes through this "args" child of getPreferences(), so
	 * both settings sit side by side in one node.
	 */
	protected IPreferences getArgsNode() {
		return getPreferences().node("args"); //$NON-NLS-1$
	}

	@Override
	protected IPreferencesSupport getPreferencesSupport() {
		// The cast requires that the factory registered under that ID implements
		// IPreferencesSupport; any other factory type fails here with a ClassCastException.
		return (IPreferencesSupport) Outlet.get().lookupFactory(
				PDFSignatureContainerValidatorFactory.ID);
	}

	@Override
	protected boolean pageCommit() {
		// Starts at 0, so if neither radio button is selected the stored value is still 0.
		int permissions_value = 0;
		if (defaultPermissions0.getSelection()) {
			permissions_value = 0;
		} else if (defaultPermissions3.getSelection()) {
			permissions_value = 3;
		}
		getArgsNode().putInt("defaultPermissions", permissions_value); //$NON-NLS-1$
		getArgsNode().putBoolean("considerTransformations", //$NON-NLS-1$
				considerTransformationsButton.getSelection());
		// Both values are put into the node before the superclass commit runs, so that commit
		// already sees them.
		return super.pageCommit();
	}

	/**
	 * Sets both buttons explicitly, so exactly one of the pair is selected whichever state they
	 * were in before.
	 */
	protected void selectPermissions0() {
		defaultPermissions0.setSelection(true);
		defaultPermissions3.setSelection(false);
	}

	protected void selectPermissions3() {
		defaultPermissions0.setSelection(false);
		defaultPermissions3.setSelection(true);
	}
}
