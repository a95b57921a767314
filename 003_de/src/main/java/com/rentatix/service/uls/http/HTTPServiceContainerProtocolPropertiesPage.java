/*
 * Properties page that edits an HTTP service container's port definition as free text. The
 * superclass is raw, so myObject casts getObject to HTTPServiceContainer for each read and write.
 * createControl builds one label and one text field, basicUpdateView fills the field,
 * basicUpdateModel stores its text, and pageCommit stores the text before the superclass commit.
 */
package com.rentatix.service.uls.http;

import com.rentatix.claptz.common.properties.swt.CommonPropertiesPage;

import de.obvara.service.uls.http.HTTPServiceContainer;
import de.obvara.swt.viewer.common.TextViewer;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.SWTTools;
import de.obvara.tools.validation.IValidationResult;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class HTTPServiceContainerProtocolPropertiesPage extends
		CommonPropertiesPage {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private TextViewer cPortDefinition;

	public HTTPServiceContainerProtocolPropertiesPage() {
		super(Msg.getString("HTTPServiceContainerProtocolPropertiesPage.title")); //$NON-NLS-1$
	}

	@Override
	protected IValidationResult basicUpdateModel() {
		IValidationResult result = super.basicUpdateModel();
		String s = cPortDefinition.stringValue();
		// The text is stored as entered, without parsing it as a port number.
		myObject().setPortDefinition(s);
		return result;
	}

	@Override
	protected void basicUpdateView() {
		cPortDefinition.setValue(myObject().getPortDefinition());
	}

	@Override
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		setControl(container);
		// Two columns hold the label on the left and the text field on the right.
		GridLayout gl = new GridLayout(2, false);
		SWTTools.configureLayout(gl, true);
		container.setLayout(gl);
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		Label l;
		{
			l = new Label(container, SWT.NONE);
			l.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false,
					false));
			l
					.setText(Msg
							.getString("HTTPServiceContainerProtocolPropertiesPage.port.label")); //$NON-NLS-1$
			cPortDefinition = new TextViewer(container, SWT.BORDER);
			// The text field grabs extra width but not height, so the row stays one line tall.
			cPortDefinition.getControl().setLayoutData(
					new GridData(SWT.FILL, SWT.CENTER, true, false));
		}
	}

	/**
	 * Throws ClassCastException if the page's object is not an HTTPServiceContainer.
	 */
	protected HTTPServiceContainer myObject() {
		return (HTTPServiceContainer) getObject();
	}

	@Override
	protected boolean pageCommit() {
		// Pushes the text into the container first; its validation result is ignored.
		basicUpdateModel();
		return super.pageCommit();
	}

}
