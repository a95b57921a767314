/*
 * Properties page for an FSMServiceContainer that shows only a localized title and a wrapping
 * description text. It binds no field of the container, so it has no model update or view refresh.
 */
package com.rentatix.service.uls.fsm;

import com.rentatix.claptz.common.properties.swt.CommonPropertiesPage;

import de.obvara.service.uls.fsm.FSMServiceContainer;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.GridLayoutTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class FSMServiceContainerPropertiesPage extends
		CommonPropertiesPage<FSMServiceContainer> {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	public FSMServiceContainerPropertiesPage() {
		super(Msg.getString("FSMServiceContainerPropertiesPage.title")); //$NON-NLS-1$
	}

	@Override
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		setControl(container);
		GridLayout gl = new GridLayout();
		GridLayoutTools.configureLayout(gl, false);
		container.setLayout(gl);
		// The panel fills and grabs space in both directions, so the wrapping label gets the page
		// width to wrap against.
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true  ,
				true));
		Label l = GridLayoutTools.createWrappingLabel(container, SWT.NONE);
		l.setText(Msg.getString("FSMServiceContainerPropertiesPage.description")); //$NON-NLS-1$
	}

}
