/*
 * Detail view for a CRL request node. The overview area gets a query control for the request, and
 * when the request carries a CRL, two extra tabs show its details and its extensions. The state is
 * read from the node and cast to IVSCRLRequest, so the node must wrap such a state.
 */
package com.rentatix.security.app.validation.details.common;

import com.rentatix.security.app.validation.details.CommonStateControl;
import com.rentatix.security.app.validation.details.StateNode;

import de.obvara.security.crl.IX509CRL;
import de.obvara.security.validation.IVSCRLRequest;
import de.obvara.tools.message.IMessageBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

/**
 * An IStateControl to display {@link IVSCRLRequest} states.
 * 
 */
public class CRLRequestStateControl extends CommonStateControl {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * @param parent
	 *            The widget parent
	 * @param node
	 *            The {@link StateNode} to reference
	 */
	public CRLRequestStateControl(Composite parent, StateNode node) {
		super(parent, node);
	}

	@Override
	protected void createCustomTabs() {
		// Tabs appear in call order: details first, then extensions.
		createTabDetails();
		createTabExtensions();
	}

	protected void createTabDetails() {
		IX509CRL crl = getCRL();
		// When the request holds no CRL, neither tab is created, and the view shows only the
		// overview.
		if (crl == null) {
			return;
		}
		Composite controls = createTabComposite(Msg
				.getString("CRLRequestStateControl.LabelDetails"));
		CRLDetailsControl control = new CRLDetailsControl(controls, crl);
		control.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true,
				true));
	}

	protected void createTabExtensions() {
		IX509CRL crl = getCRL();
		if (crl == null) {
			return;
		}
		Composite controls = createTabComposite(Msg
				.getString("CRLRequestStateControl.LabelExtensions"));
		ExtensionControl control = new ExtensionControl(controls, crl);
		control
				.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true,
						true));
	}

	@Override
	protected void customizeOverview(Composite parent) {
		CRLQueryControl queryControl = new CRLQueryControl(parent,
				getState());
		queryControl.setLayoutData(new GridData(GridData.FILL,
				SWT.NONE, true, false));
	}

	protected IX509CRL getCRL() {
		return getState().getCRL();
	}
	
	protected IVSCRLRequest getState() {
		// Throws ClassCastException if the node's state is not an IVSCRLRequest.
		return (IVSCRLRequest) getNode().getState();
	}
}
