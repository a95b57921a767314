/*
 * Adds a panel with a wrapping label and three radio buttons to the file-save selection so the
 * user can choose to append to, overwrite, or create a new file instead of an existing one. The
 * panel is shown when the chosen path exists and supportsAppend accepts its locator, and hidden on
 * a file error or a path that does not exist. The choice is held in currentExistsAction, which is
 * set either by a radio listener or by callers through setCurrentExistsAction. That setter keeps
 * the radios in step and fires an "existsAction" change event carrying item ids. The file
 * callbacks and the setter use widgets created in initialize, so initialize must run first.
 */
package com.rentatix.application.common.ui;

import com.rentatix.application.wizard.LocatorSaveControl;

import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.EnumMeta;
import de.obvara.tools.locator.FileLocator;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.message.IMessageBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * The {@link AppendableLocatorSaveControl} extends the selection of the
 * {@link LocatorSaveControl} with a UI to let the user append or overwrite the
 * destination file, in particular if the file already exists. If append is not
 * supported or the file does not exist this UI part is just hidden.
 * 
 */
public class AppendableLocatorSaveControl extends LocatorSaveControl {

	/**
	 * Attribute name passed to triggerChange when the exists action changes; the old and new
	 * values sent are the items' ids, or null.
	 */
	public static final String ATTR_EXISTSACTION = "existsAction";

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private Button buttonAppendNoCreateNew;

	private Button buttonAppendNoReplace;

	private Button buttonAppendYes;

	/**
	 * Null until setCurrentExistsAction is first called; the radio listeners set it only when
	 * their own button becomes selected.
	 */
	private EnumExistsAction currentExistsAction;

	/**
	 * Created in initialize; fileError, fileExists and fileOk toggle its visibility and rely on
	 * initialize having run.
	 */
	private Composite fileComposite;

	public AppendableLocatorSaveControl(Composite composite, int style) {
		super(composite, style);
	}

	@Override
	protected void fileError(String fileName, String errorLabel) {
		// Hides the exists choices before the base class reports the error, since appending or
		// overwriting has no meaning for a path in error.
		fileComposite.setVisible(false);
		super.fileError(fileName, errorLabel);
	}

	protected void fileExists(String path) {
		// A locator is built from the path so the supportsAppend hook can decide; with the hook as
		// written here, the panel is shown for every existing file.
		FileLocator locator = new FileLocator(path);
		fileComposite.setVisible(supportsAppend(locator));
	}

	protected void fileOk(String path) {
		// A path that does not exist yet needs no exists choice, so the panel is hidden and
		// messages are cleared.
		fileComposite.setVisible(false);
		clearMessages();
	}

	public EnumExistsAction getCurrentExistsAction() {
		return currentExistsAction;
	}

	@Override
	protected void initialize() {
		// The base widgets are created first, so this panel is added after them in the control and
		// spans two columns of its layout.
		super.initialize();
		fileComposite = new Composite(this, SWT.NONE);
		fileComposite.setLayout(new GridLayout(1, false));
		GridData layoutData = new GridData(SWT.FILL, SWT.TOP, true, false);
		layoutData.horizontalSpan = 2;
		fileComposite.setLayoutData(layoutData);
		Label fileExistsLabel = new Label(fileComposite, SWT.WRAP);
		fileExistsLabel.setText(Msg.getString(
				"AppendableLocatorSaveControl.FilePathExists", new Object[0])); //$NON-NLS-1$
		fileExistsLabel.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true,
				false));
		buttonAppendYes = new Button(fileComposite, SWT.RADIO);
		buttonAppendYes.setText(Msg.getString(
				"AppendableLocatorSaveControl.AppendYes", new Object[0])); //$NON-NLS-1$
		buttonAppendYes.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// SWT fires widgetSelected on a radio both when it is selected and when it is
				// deselected; this check lets only the newly selected button set the action.
				if (buttonAppendYes.getSelection()) {
					setCurrentExistsAction(EnumExistsAction.APPEND);
				}
			}

		});
		buttonAppendNoReplace = new Button(fileComposite, SWT.RADIO);
		buttonAppendNoReplace.setText(Msg.getString(
				"AppendableLocatorSaveControl.AppendNoReplace", new Object[0])); //$NON-NLS-1$
		buttonAppendNoReplace.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				if (buttonAppendNoReplace.getSelection()) {
					setCurrentExistsAction(EnumExistsAction.OVERWRITE);
				}
			}
		});
		buttonAppendNoCreateNew = new Button(fileComposite, SWT.RADIO);
		buttonAppendNoCreateNew.setText(Msg.getString(
				"AppendableLocatorSaveControl.AppendNoCreateNew", //$NON-NLS-1$
				new Object[0]));
		buttonAppendNoCreateNew.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				if (buttonAppendNoCreateNew.getSelection()) {
					setCurrentExistsAction(EnumExistsAction.CREATENEW);
				}
			}
		});
	}

	/**
	 * Stores the new value, then makes the matching radio the only selected one, so that calls
	 * from code and from the listeners leave the widgets consistent. A null value leaves the
	 * radios unchanged and is reported as a null id.
	 */
	public void setCurrentExistsAction(EnumExistsAction newValue) {
		EnumExistsAction oldValue = currentExistsAction;
		currentExistsAction = newValue;
		if (newValue == EnumExistsAction.APPEND) {
			// The guard skips re-selecting a radio that is already selected, as happens when the
			// call comes from that radio's own listener.
			if (!buttonAppendYes.getSelection()) {
				buttonAppendYes.setSelection(true);
			}
			buttonAppendNoReplace.setSelection(false);
			buttonAppendNoCreateNew.setSelection(false);
		} else if (newValue == EnumExistsAction.OVERWRITE) {
			buttonAppendYes.setSelection(false);
			if (!buttonAppendNoReplace.getSelection()) {
				buttonAppendNoReplace.setSelection(true);
			}
			buttonAppendNoCreateNew.setSelection(false);
		} else if (newValue == EnumExistsAction.CREATENEW) {
			buttonAppendYes.setSelection(false);
			buttonAppendNoReplace.setSelection(false);
			if (!buttonAppendYes.getSelection()) {
				buttonAppendNoCreateNew.setSelection(true);
			}
		}
		triggerChange(ATTR_EXISTSACTION, oldValue == null ? null : oldValue
				.getId(), newValue == null ? null : newValue.getId());
	}

	/**
	 * Hook deciding whether the exists panel appears for an existing file; it returns true here,
	 * and overriding it can hide the choices for some locators.
	 */
	protected boolean supportsAppend(ILocator locator) {
		return true;
	}

	/**
	 * Enumeration of three items with the ids "append", "overwrite" and "createNew"; META is
	 * obtained from the class before the constants are created.
	 */
	public static class EnumExistsAction extends EnumItem {

		static public final EnumMeta<EnumExistsAction> META = getMeta(EnumExistsAction.class);

		static public final EnumExistsAction APPEND = new EnumExistsAction("append"); // //$NON-NLS-1$

		static public final EnumExistsAction OVERWRITE = new EnumExistsAction(
				"overwrite"); // //$NON-NLS-1$

		static public final EnumExistsAction CREATENEW = new EnumExistsAction(
				"createNew"); // //$NON-NLS-1$

		static {
			// Marks APPEND as the enumeration's default item.
			APPEND.setDefault();
		}

		public EnumExistsAction(String id) {
			super(id);
		}

	}
}
