/*
 * Properties page for a TCP service container that edits its port definition and picks its
 * protocol handler class name from a fixed list. createControl builds a two-column grid with a
 * text field and a read-only combo. basicUpdateView fills both controls from the container, and
 * basicUpdateModel writes both back; pageCommit runs basicUpdateModel before the superclass
 * commit. The combo's choices come from a Domain built lazily by getProtocols, whose items carry
 * handler class names as their objects and short labels for display. createControl must run before
 * the update methods, which use the viewers it creates.
 */
package com.rentatix.service.uls.tcp;

import com.rentatix.claptz.common.properties.swt.CommonPropertiesPage;

import de.obvara.service.uls.tcp.TCPServiceContainer;
import de.obvara.swt.viewer.common.TextViewer;
import de.obvara.tools.enumeration.Domain;
import de.obvara.tools.enumeration.DomainItem;
import de.obvara.tools.jface.JFaceTools;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.EnumerationContentProvider;
import de.obvara.tools.swt.EnumerationLabelProvider;
import de.obvara.tools.swt.GridLayoutTools;
import de.obvara.tools.validation.IValidationResult;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class TCPServiceContainerProtocolPropertiesPage
		extends CommonPropertiesPage {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private TextViewer cPortDefinition;

	private ComboViewer cProtocol;

	/**
	 * Built once by getProtocols and reused as combo input on every view update.
	 */
	private Domain<String> protocols;

	public TCPServiceContainerProtocolPropertiesPage() {
		super(Msg.getString("TCPServiceContainerProtocolPropertiesPage.title")); //$NON-NLS-1$
	}

	@Override
	protected IValidationResult basicUpdateModel() {
		IValidationResult rc = super.basicUpdateModel();
		String portDefinition = cPortDefinition.stringValue();
		myObject().setPortDefinition(portDefinition);
		// Reads the first selected element, which basicUpdateView sets; with a read-only combo the
		// user can only replace it with another listed item.
		IStructuredSelection selection = (IStructuredSelection) cProtocol
				.getSelection();
		DomainItem item = (DomainItem) selection.getFirstElement();
		// The item's object is the handler class name string given to createItem in getProtocols,
		// for example the P9100 entry yields its full class name.
		String id = (String) item.getObject();
		myObject().setProtocolHandlerClassName(id);
		return rc;
	}

	@Override
	protected void basicUpdateView() {
		cPortDefinition.setValue(myObject().getPortDefinition());
		String protocolId = myObject().getProtocolHandlerClassName();
		// Looks up the item for the stored class name before the combo input is set.
		DomainItem item = getProtocols().findItemOrDefault(protocolId);
		// Input is set before the selection so the selected item is among the combo's elements
		// when JFaceTools.setSelection applies it.
		cProtocol.setInput(getProtocols());
		JFaceTools.setSelection(cProtocol, item);
	}

	public void createControl(Composite parent) {
		Composite panel = new Composite(parent, SWT.NONE);
		setControl(panel);
		GridLayoutTools.applyLayout(panel, 2, false);
		panel.setLayoutData(new GridData(GridData.FILL_BOTH));

		Label label;
		label = new Label(panel, SWT.NONE);
		label.setLayoutData(
				new GridData(SWT.LEFT, SWT.CENTER, false, false));
		label.setText(Msg.getString(
				"TCPServiceContainerProtocolPropertiesPage.port.label")); //$NON-NLS-1$

		cPortDefinition = new TextViewer(panel, SWT.BORDER);
		cPortDefinition.getControl().setLayoutData(
				new GridData(SWT.FILL, SWT.CENTER, true, false));

		label = new Label(panel, SWT.NONE);
		label.setLayoutData(
				new GridData(SWT.LEFT, SWT.CENTER, false, false));
		label.setText(Msg.getString(
				"TCPServiceContainerProtocolPropertiesPage.port.protocol")); //$NON-NLS-1$

		// READ_ONLY keeps the user from typing free text, so every selection is one of the
		// Domain's items.
		cProtocol = new ComboViewer(panel, SWT.DROP_DOWN | SWT.READ_ONLY);
		GridData cProtocolLayoutData = new GridData(SWT.FILL, SWT.CENTER, true,
				false);
		cProtocol.getControl().setLayoutData(cProtocolLayoutData);
		// The enumeration providers turn the Domain into combo elements and show each item's
		// label, such as "None" or "P9100".
		cProtocol.setContentProvider(new EnumerationContentProvider());
		cProtocol.setLabelProvider(new EnumerationLabelProvider());
	}

	/**
	 * Builds the list on first call and caches it: three items in this order, the
	 * DefaultProtocolHandler class labelled "None" and marked with setDefault, then the P9100 and
	 * RFC3161/TCP handlers.
	 */
	protected Domain<String> getProtocols() {
		if (protocols == null) {
			protocols = new Domain<String>();
			protocols.setNullable(false);
			protocols.setExtendable(true);

			DomainItem item = protocols
					.createItem("de.obvara.uls.tcp.basic.DefaultProtocolHandler"); //$NON-NLS-1$
			item.setLabel("None"); //$NON-NLS-1$
			item.setDefault();

			protocols.createItem("de.obvara.uls.tcp.basic.P9100ProtocolHandler") //$NON-NLS-1$
					.setLabel("P9100"); //$NON-NLS-1$
			protocols.createItem("de.obvara.uls.tcp.basic.RFC3161ProtocolHandler") //$NON-NLS-1$
				.setLabel("RFC3161/TCP"); //$NON-NLS-1$
		}
		return protocols;
	}

	protected TCPServiceContainer myObject() {
		return (TCPServiceContainer) getObject();
	}

	@Override
	protected boolean pageCommit() {
		// Copies both controls into the container first so the superclass commit works on the
		// edited values.
		basicUpdateModel();
		return super.pageCommit();
	}

}
