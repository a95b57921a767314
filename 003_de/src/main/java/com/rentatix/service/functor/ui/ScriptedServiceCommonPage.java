/*
 * Edits the script directory name of a ScriptedService with one labelled text field.
 * basicUpdateView loads the name into the field, and pageCommit stores the field value before the
 * base commit runs. The generic parameter types getObject as ScriptedService, so no casts are
 * needed.
 */
package com.rentatix.service.functor.ui;

import com.rentatix.claptz.common.properties.swt.CommonPropertiesPage;

import de.obvara.service.functor.ScriptedService;
import de.obvara.swt.viewer.common.TextViewer;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.GridLayoutTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class ScriptedServiceCommonPage extends CommonPropertiesPage<ScriptedService> {
	private static final IMessageBundle Msg = PACKAGE.Messages;
	
	private TextViewer cScriptDir;
	
	public ScriptedServiceCommonPage() {
		super();
	}

	@Override
	protected void basicUpdateView() {
		cScriptDir.setValue(getObject().getScriptDirName());
	}

	/**
	 * The two-column grid puts the label and the field on one row; only the field is set to fill
	 * horizontally.
	 */
	@Override
	public void createControl(Composite parent) {
		Composite panel = new Composite(parent, SWT.NONE);
		panel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		setControl(panel);
		GridLayoutTools.applyLayout(panel, 2, false);

		Label scriptDirLabel = new Label(panel, SWT.NONE);
		scriptDirLabel
				.setText(Msg.getString("ScriptedServiceCommonPage.scriptDirLabel.text")); //$NON-NLS-1$

		cScriptDir = new TextViewer(panel, SWT.BORDER);
		GridLayoutTools.applyHorizontalFill(cScriptDir.getControl());
	}

	@Override
	protected boolean pageCommit() {
		getObject().setScriptDirName(cScriptDir.getValue());
		return super.pageCommit();
	}
}
