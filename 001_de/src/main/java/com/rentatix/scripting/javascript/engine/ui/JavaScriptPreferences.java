/*
 * Top-level JavaScript preferences page with no settings of its own; its control holds only a
 * label. NAME is the page's fully qualified class name.
 */
package com.rentatix.scripting.javascript.engine.ui;

import com.rentatix.claptz.common.preferences.swt.CommonPreferencesPage;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class JavaScriptPreferences extends CommonPreferencesPage
		{
	private static final IMessageBundle Msg = PACKAGE.Messages;
	public static final String NAME = "com.rentatix.scripting.javascript.engine.ui.JavaScriptPreferences";

	public JavaScriptPreferences()
			{
		super(Msg.getString("JavaScriptPreferences.TitlePage"));
			}

	public void createControl(Composite parent)
			{
		Composite composite = new Composite(parent, SWT.NONE);
		setControl(composite);

		GridLayout layout = new GridLayout();
		SWTTools.configureLayout(layout, false);
		composite.setLayout(layout);

		// The composite takes the shared layout settings from SWTTools, like the two settings
		// pages.
		new Label(composite, SWT.NONE).setText(""); //$NON-NLS-1$
			}

	/**
	 * Returns true directly, without calling the base page's commit, since there is nothing to
	 * store.
	 */
	protected boolean pageCommit()
	{
		return true;
	}
			}
