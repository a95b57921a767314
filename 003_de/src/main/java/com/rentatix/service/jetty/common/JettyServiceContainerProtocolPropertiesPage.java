/*
 * A property page that edits a JettyServiceContainer's port definition, zeroconf flag, zeroconf
 * type and protocol servlet class name. createControl builds the widgets, and both update methods
 * depend on them existing. basicUpdateView copies container values into the widgets, and
 * basicUpdateModel copies them back. The protocol combo shows DomainItems from a lazily built
 * domain, and each item's object is the servlet class name stored on the container. pageCommit
 * writes the widgets into the model before handing over to the superclass commit.
 */
package com.rentatix.service.jetty.common;

import com.rentatix.claptz.common.properties.swt.CommonPropertiesPage;

import de.obvara.service.jetty.common.JettyServiceContainer;
import de.obvara.swt.viewer.common.BooleanViewer;
import de.obvara.swt.viewer.common.TextViewer;
import de.obvara.tools.enumeration.Domain;
import de.obvara.tools.enumeration.DomainItem;
import de.obvara.tools.jface.JFaceTools;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.EnumerationContentProvider;
import de.obvara.tools.swt.EnumerationLabelProvider;
import de.obvara.tools.swt.SWTTools;
import de.obvara.tools.validation.IValidationResult;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class JettyServiceContainerProtocolPropertiesPage extends
		CommonPropertiesPage {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private ComboViewer cProtocol;

	/**
	 * Cached by getProtocols on first use and reused for every later view update.
	 */
	private Domain<String> protocols;

	private TextViewer cPortDefinition;

	private BooleanViewer cZeroconf;

	private TextViewer cZeroconfType;

	public JettyServiceContainerProtocolPropertiesPage() {
		super(Msg.getString("JettyServiceContainerProtocolPropertiesPage.title")); //$NON-NLS-1$
	}

	/**
	 * Calls the superclass first and returns its result unchanged; the container fields are
	 * written whatever that result holds.
	 */
	protected IValidationResult basicUpdateModel() {
		IValidationResult result = super.basicUpdateModel();
		myObject().setPortDefinition(cPortDefinition.stringValue());
		myObject().setZeroconf(cZeroconf.booleanValue());
		myObject().setZeroconfType(cZeroconfType.stringValue());
		// The read-only combo holds DomainItems, so its first selected element gives the class
		// name; picking the HTTP entry stores its empty class name.
		IStructuredSelection selection = (IStructuredSelection) cProtocol
				.getSelection();
		DomainItem<String> item = (DomainItem<String>) selection
				.getFirstElement();
		String className = item.getObject();
		myObject().setProtocolServletClassName(className);
		return result;
	}

	protected void basicUpdateView() {
		cPortDefinition.setValue(myObject().getPortDefinition());
		cZeroconf.setValue(myObject().isZeroconf());
		cZeroconfType.setValue(myObject().getZeroconfType());
		// protocol selection
		String className = myObject().getProtocolServletClassName();
		// The item is looked up in the same cached domain that is set as the combo input, so the
		// selection can match an element of that input.
		DomainItem<String> item = getProtocols().findItemOrDefault(
				className);
		// The input has to be set before the selection, otherwise the combo would not yet contain
		// the item to select.
		cProtocol.setInput(getProtocols());
		JFaceTools.setSelection(cProtocol, item);
	}

	public void createControl(Composite parent) {
		Composite control = new Composite(parent, SWT.NONE);
		setControl(control);
		// Two columns: each row is a label and its control, except the zeroconf checkbox, which
		// spans both columns. The order in which widgets are created fixes where they land in the
		// grid.
		GridLayout layout = new GridLayout(2, false);
		SWTTools.configureLayout(layout, true);
		control.setLayout(layout);
		GridData data = new GridData(GridData.FILL_BOTH);
		control.setLayoutData(data);
		Label label = new Label(control, SWT.NONE);
		label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		label.setText(Msg.getString("JettyServiceContainerProtocolPropertiesPage.port.label")); //$NON-NLS-1$
		cPortDefinition = new TextViewer(control, SWT.BORDER);
		cPortDefinition.getControl().setLayoutData(
				new GridData(SWT.FILL, SWT.CENTER, true, false));
		cZeroconf = new BooleanViewer(control, SWT.NONE);
		cZeroconf.getControl().setLayoutData(
				new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		cZeroconf.setText("Zero Configuration");
		Label cZeroConfLabel = new Label(control, SWT.NONE);
		cZeroConfLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false,
				false));
		cZeroConfLabel.setText("Zero Configuration Type");
		cZeroconfType = new TextViewer(control, SWT.BORDER);
		cZeroconfType.getControl().setLayoutData(
				new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		Label cProtocolLabel = new Label(control, SWT.NONE);
		cProtocolLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false,
				false));
		cProtocolLabel.setText("Kommunikationsprotokoll");
		// Content and label providers turn the Domain passed to setInput in basicUpdateView into
		// the combo entries.
		cProtocol = new ComboViewer(control, SWT.READ_ONLY | SWT.DROP_DOWN);
		GridData data2 = new GridData(SWT.FILL, SWT.CENTER, true, false);
		cProtocol.getControl().setLayoutData(data2);
		cProtocol.setContentProvider(new EnumerationContentProvider());
		cProtocol.setLabelProvider(new EnumerationLabelProvider());
	}

	/**
	 * Builds the domain once with three items: an empty class name labelled HTTP and marked
	 * default, then the XML RPC and SOAP servlet class names.
	 */
	protected Domain<String> getProtocols() {
		if (protocols == null) {
			protocols = new Domain<String>();
			protocols.setNullable(false);
			protocols.setExtendable(true);
			DomainItem<String> item;
			item = protocols.createItem("");
			item.setLabel("HTTP"); //$NON-NLS-1$
			item.setDefault();
			item = protocols
					.createItem("de.obvara.service.servlet.xmlrpc.ServiceServlet");
			item.setLabel("XML RPC"); //$NON-NLS-1$
			item = protocols
					.createItem("de.obvara.service.servlet.cxf.ServiceServlet");
			item.setLabel("SOAP");
		}
		return protocols;
	}

	/**
	 * Throws ClassCastException if the page's object is not a JettyServiceContainer.
	 */
	protected JettyServiceContainer myObject() {
		return (JettyServiceContainer) getObject();
	}

	/**
	 * Calling basicUpdateModel first means the superclass commit sees the edited values; the
	 * validation result it returns is dropped here.
	 */
	@Override
	protected boolean pageCommit() {
		basicUpdateModel();
		return super.pageCommit();
	}
}
