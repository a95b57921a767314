/*
 * A property page with a single checkbox for the container's bind-localhost flag. basicUpdateView
 * loads the flag into the checkbox, and basicUpdateModel writes it back. pageCommit calls
 * basicUpdateModel before the superclass commit.
 */
package com.rentatix.service.jetty.common;

import com.rentatix.claptz.common.properties.swt.CommonPropertiesPage;

import de.obvara.service.jetty.common.JettyServiceContainer;
import de.obvara.swt.viewer.common.BooleanViewer;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.validation.IValidationResult;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

/**
 * The basic security properties for the container
 */
public class JettyServiceContainerSecurityCommonPropertiesPage extends
		CommonPropertiesPage {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private BooleanViewer cBindLocalhost;

	public JettyServiceContainerSecurityCommonPropertiesPage() {
		super(
				Msg.getString("JettyServiceContainerSecurityCommonPropertiesPage.title")); //$NON-NLS-1$
	}

	/**
	 * Calls the superclass first, then writes the checkbox state, and returns the superclass
	 * result unchanged.
	 */
	protected IValidationResult basicUpdateModel() {
		IValidationResult result = super.basicUpdateModel();
		myObject().setBindLocalhost(cBindLocalhost.booleanValue());
		return result;
	}

	protected void basicUpdateView() {
		cBindLocalhost.setValue(myObject().isBindLocalhost());
	}

	public void createControl(Composite parent) {
		Composite control = createControlScrolledPanel(parent, 2);

		// The checkbox spans both columns of the two-column panel.
		cBindLocalhost = new BooleanViewer(control, SWT.NONE);
		cBindLocalhost.getControl().setLayoutData(
				new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		cBindLocalhost.setText(Msg.getString("JettyServiceContainerSecurityCommonPropertiesPage.bindLocalhost.label"));
	}

	/**
	 * Throws ClassCastException if the page's object is not a JettyServiceContainer.
	 */
	protected JettyServiceContainer myObject() {
		return (JettyServiceContainer) getObject();
	}

	/**
	 * Writes the flag before the superclass commit, which receives the updated model; the
	 * validation result is ignored.
	 */
	@Override
	protected boolean pageCommit() {
		basicUpdateModel();
		return super.pageCommit();
	}

}
