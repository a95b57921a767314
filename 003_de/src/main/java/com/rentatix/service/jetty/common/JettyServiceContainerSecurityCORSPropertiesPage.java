/*
 * A property page with a checkbox that turns CORS on for a JettyServiceContainer and a text field
 * for the allowed origins. The text field is enabled only while the checkbox is checked, and
 * updateEnablement applies this both on view update and on every checkbox click. pageCommit writes
 * both values to the container before the superclass commit, including the origins text even when
 * the field is disabled.
 */
package com.rentatix.service.jetty.common;

import com.rentatix.claptz.common.properties.swt.CommonPropertiesPage;

import de.obvara.service.jetty.common.JettyServiceContainer;
import de.obvara.tools.swt.GridLayoutTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * The type argument makes getObject return a JettyServiceContainer, so no cast helper is needed
 * here.
 */
public class JettyServiceContainerSecurityCORSPropertiesPage extends
		CommonPropertiesPage<JettyServiceContainer> {

	private Text corsAllowedOriginsText;

	private Button corsEnabledButton;

	@Override
	protected void basicUpdateView() {
		super.basicUpdateView();
		corsEnabledButton.setSelection(getObject().isCorsEnabled());
		// SWT's Text.setText rejects null, so the container must supply a non-null origins string
		// here.
		corsAllowedOriginsText.setText(getObject().getCorsAllowedOrigins());
		updateEnablement();
	}

	@Override
	protected void createControl(Composite parent) {
		Composite control = new Composite(parent, SWT.NONE);
		control.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Two columns: the checkbox spans both, and the origins label and text share the second
		// row.
		GridLayoutTools.applyLayout(control, 2, false);
		setControl(control);
		corsEnabledButton = new Button(control, SWT.CHECK);
		corsEnabledButton.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true,
				false, 2, 1));
		corsEnabledButton
				.setText(PACKAGE.Messages.getString("JettyServiceContainerSecurityCORSPropertiesPage.corsEnabledButton.text")); //$NON-NLS-1$
		corsEnabledButton.addSelectionListener(new CORSSelectionListener());
		Label corsAllowedOriginsLabel = new Label(control, SWT.NONE);
		corsAllowedOriginsLabel
				.setText(PACKAGE.Messages.getString("JettyServiceContainerSecurityCORSPropertiesPage.corsAllowedOriginsLabel.text")); //$NON-NLS-1$
		corsAllowedOriginsText = new Text(control, SWT.BORDER);
		corsAllowedOriginsText.setLayoutData(new GridData(SWT.FILL, SWT.NONE,
				true, false));
	}

	@Override
	protected boolean pageCommit() {
		// Both values are copied from the widgets on every commit, whether or not the user changed
		// them.
		getObject().setCorsEnabled(corsEnabledButton.getSelection());
		getObject().setCorsAllowedOrigins(corsAllowedOriginsText.getText());
		return super.pageCommit();
	}

	protected void updateEnablement() {
		corsAllowedOriginsText.setEnabled(corsEnabledButton.getSelection());
	}

	private class CORSSelectionListener extends SelectionAdapter {
		public void widgetSelected(SelectionEvent e) {
			updateEnablement();
		}
	}

}
