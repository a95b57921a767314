/*
 * A titled property page whose control is an empty two-column composite; it reads and writes
 * nothing on the container.
 */
package com.rentatix.service.jetty.common;

import com.rentatix.claptz.common.properties.swt.CommonPropertiesPage;

import de.obvara.service.jetty.common.JettyServiceContainer;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class JettyServiceContainerSecurityPropertiesPage extends
		CommonPropertiesPage {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public JettyServiceContainerSecurityPropertiesPage() {
		super(
				Msg.getString("JettyServiceContainerSecurityPropertiesPage.title")); //$NON-NLS-1$
	}

	public void createControl(Composite parent) {
		Composite control = new Composite(parent, SWT.NONE);
		setControl(control);
		// The flag passed to configureLayout is false here, while the protocol page passes true.
		GridLayout layout = new GridLayout(2, false);
		SWTTools.configureLayout(layout, false);
		control.setLayout(layout);
	}

	/**
	 * Throws ClassCastException if the page's object is not a JettyServiceContainer.
	 */
	protected JettyServiceContainer myObject() {
		return (JettyServiceContainer) getObject();
	}

}
