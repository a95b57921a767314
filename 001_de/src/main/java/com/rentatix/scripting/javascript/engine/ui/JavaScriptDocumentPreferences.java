/*
 * SWT preferences page with three check boxes for the active, allowJavaAccess and popupOnError
 * flags of the document JavaScript environment. createControl seeds each box from the preferences,
 * and pageCommit writes the selections back before delegating to the base page's commit.
 * getPreferencesSupport names DocumentJavaScriptEnvironment as the page's source of preferences.
 */
package com.rentatix.scripting.javascript.engine.ui;

import com.rentatix.claptz.common.preferences.swt.CommonPreferencesPage;
import com.rentatix.scripting.javascript.engine.CommonJavaScriptEnvironment;
import com.rentatix.scripting.javascript.engine.DocumentJavaScriptEnvironment;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.preferences.IPreferencesSupport;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class JavaScriptDocumentPreferences extends CommonPreferencesPage
		{
	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * The check boxes stay null until createControl builds them.
	 */
	private Button activeCheckBox = null;

	private Button javaAccessCheckBox = null;

	private Button popupOnErrorCheckBox = null;

	private Composite composite;

	public JavaScriptDocumentPreferences()
			{
		super(Msg.getString("JavaScriptDocumentPreferences.TitlePage")); //$NON-NLS-1$
			}

	public void createControl(Composite parent)
			{
		composite = new Composite(parent, SWT.NONE);
		setControl(composite);

		GridLayout layout = new GridLayout();
		SWTTools.configureLayout(layout, false);
		composite.setLayout(layout);

		activeCheckBox = new Button(composite, SWT.CHECK);
		activeCheckBox
				.setText(Msg.getString("JavaScriptDocumentPreferences.LabelActive")); //$NON-NLS-1$
		// Each box starts from the node's current value, so reopening the page shows the last
		// values put.
		activeCheckBox.setSelection(getPreferences().getBoolean(
				CommonJavaScriptEnvironment.PREF_ACTIVE));

		javaAccessCheckBox = new Button(composite, SWT.CHECK);
		javaAccessCheckBox
				.setText(Msg.getString("JavaScriptDocumentPreferences.LabelAllowJavaAccess")); //$NON-NLS-1$
		javaAccessCheckBox.setSelection(getPreferences().getBoolean(
				CommonJavaScriptEnvironment.PREF_ALLOWJAVAACCESS));

		popupOnErrorCheckBox = new Button(composite, SWT.CHECK);
		popupOnErrorCheckBox
				.setText(Msg.getString("JavaScriptDocumentPreferences.LabelPopupOnError")); //$NON-NLS-1$
		popupOnErrorCheckBox.setSelection(getPreferences().getBoolean(
				CommonJavaScriptEnvironment.PREF_POPUPONERROR));

			}

	/**
	 * Its preferences node is the "document" child of the JavaScript preferences, the same node
	 * the document domain policy reads.
	 */
	protected IPreferencesSupport getPreferencesSupport()
			{
		return DocumentJavaScriptEnvironment.get();
			}

	/**
	 * Needs createControl to have run, since it reads the check boxes; the three flags are put
	 * before the base commit runs, and that commit's result is returned.
	 */
	protected boolean pageCommit()
	{
		getPreferences().put(CommonJavaScriptEnvironment.PREF_ACTIVE,
				activeCheckBox.getSelection());
		getPreferences().put(CommonJavaScriptEnvironment.PREF_ALLOWJAVAACCESS,
				javaAccessCheckBox.getSelection());
		getPreferences().put(CommonJavaScriptEnvironment.PREF_POPUPONERROR,
				popupOnErrorCheckBox.getSelection());
		return super.pageCommit();
	}
			}
