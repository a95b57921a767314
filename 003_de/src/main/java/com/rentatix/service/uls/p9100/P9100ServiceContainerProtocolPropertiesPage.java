/*
 * Properties page that edits the port definition string of a P9100 service container.
 * createControl builds a two-column grid with one label and one text field; basicUpdateView copies
 * the container's port definition into the field, and basicUpdateModel writes the field back
 * unchanged. pageCommit pushes the field into the model before the superclass commit runs.
 * createControl has to run before either update method, because both use the text viewer it
 * creates.
 */
package com.rentatix.service.uls.p9100;

import com.rentatix.claptz.common.properties.swt.CommonPropertiesPage;

import de.obvara.service.uls.p9100.P9100ServiceContainer;
import de.obvara.swt.viewer.common.TextViewer;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.SWTTools;
import de.obvara.tools.validation.IValidationResult;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class P9100ServiceContainerProtocolPropertiesPage
		extends CommonPropertiesPage {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private TextViewer cPortDefinition;

	public P9100ServiceContainerProtocolPropertiesPage() {
		super(Msg.getString("P9100ServiceContainerProtocolPropertiesPage.title")); //$NON-NLS-1$
	}

	@Override
	protected IValidationResult basicUpdateModel() {
		IValidationResult rc = super.basicUpdateModel();
		// The text is stored exactly as typed, with no parsing here; the superclass validation
		// result is returned as it came.
		String portDefinition = cPortDefinition.stringValue();
		myObject().setPortDefinition(portDefinition);
		return rc;
	}

	@Override
	protected void basicUpdateView() {
		cPortDefinition.setValue(myObject().getPortDefinition());
	}

	public void createControl(Composite parent) {
		Composite panel = new Composite(parent, SWT.NONE);
		setControl(panel);
		GridLayout gridLayout = new GridLayout(2, false);
		SWTTools.configureLayout(gridLayout, true);
		panel.setLayout(gridLayout);
		panel.setLayoutData(new GridData(GridData.FILL_BOTH));

		Label label;
		label = new Label(panel, SWT.NONE);
		label.setLayoutData(
				new GridData(SWT.LEFT, SWT.CENTER, false, false));
		label.setText(Msg.getString(
				"P9100ServiceContainerProtocolPropertiesPage.port.label")); //$NON-NLS-1$

		cPortDefinition = new TextViewer(panel, SWT.BORDER);
		cPortDefinition.getControl().setLayoutData(
				new GridData(SWT.FILL, SWT.CENTER, true, false));
	}

	/**
	 * The cast throws ClassCastException if the page was opened on an object that is not a
	 * P9100ServiceContainer.
	 */
	protected P9100ServiceContainer myObject() {
		return (P9100ServiceContainer) getObject();
	}

	@Override
	protected boolean pageCommit() {
		// Copies the text field into the container first so the superclass commit works on the
		// edited value.
		basicUpdateModel();
		return super.pageCommit();
	}

}
