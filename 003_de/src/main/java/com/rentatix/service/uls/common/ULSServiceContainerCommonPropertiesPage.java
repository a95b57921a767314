/*
 * Properties page for the common settings of a ULS service container: URI prefix, pool size and
 * protocol servlet class. createControl builds the widgets first. basicUpdateView then copies
 * model values into them, and basicUpdateModel writes them back into the container returned by
 * getObject(). The protocol combo is fed by a lazily built Domain that maps servlet class names to
 * labels, and pageCommit pushes widget values into the model before the inherited commit.
 */
package com.rentatix.service.uls.common;

import com.rentatix.claptz.common.properties.swt.CommonPropertiesPage;

import de.obvara.service.uls.common.ULSServiceContainer;
import de.obvara.swt.viewer.common.IntegerViewer;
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
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class ULSServiceContainerCommonPropertiesPage extends
		CommonPropertiesPage<ULSServiceContainer> {
	/**
	 * Message bundle of this package, used for the title, the labels and the descriptions.
	 */
	private static final IMessageBundle Msg = PACKAGE.Messages;

	private IntegerViewer cPoolSize;

	private ComboViewer cProtocol;

	private TextViewer cURIPrefix;

	/**
	 * Protocol choices shown in cProtocol; null until getProtocols() first builds it.
	 */
	private Domain<String> protocols;

	public ULSServiceContainerCommonPropertiesPage() {
		super(Msg.getString("ULSServiceContainerCommonPropertiesPage.title")); //$NON-NLS-1$
	}

	/**
	 * Supply data to the model.
	 * 
	 * @return A validation state showing the result of updating the model
	 */
	protected IValidationResult basicUpdateModel() {
		// The inherited update runs first and its result is returned unchanged; the field writes
		// below do not alter it.
		IValidationResult result = super.basicUpdateModel();
		String uriPrefix = cURIPrefix.stringValue();
		getObject().setUriPrefix(uriPrefix);

		int poolSize = cPoolSize.intValue();
		getObject().setPoolSize(poolSize);

		// The selection holds a DomainItem whose object is the servlet class name, for example the
		// empty string for the HTTP item. This cast chain relies on basicUpdateView having
		// selected an item.
		String protocolClassName = (String) ((DomainItem) ((IStructuredSelection) cProtocol
				.getSelection()).getFirstElement()).getObject();
		getObject().setProtocolServletClassName(protocolClassName);
		return result;
	}

	/**
	 * Setup the view to display data from the model
	 */
	protected void basicUpdateView() {
		cURIPrefix.setValue(getObject().getUriPrefix());
		cPoolSize.setValue(getObject().getPoolSize());

		String protocolServletClassName = getObject()
				.getProtocolServletClassName();
		// Looks up the item for the stored class name, falling back to the domain's default item,
		// which is the HTTP entry.
		DomainItem item = getProtocols().findItemOrDefault(
				protocolServletClassName);
		// Input is set before the selection so the item is among the combo's elements when it is
		// selected.
		cProtocol.setInput(getProtocols());
		JFaceTools.setSelection(cProtocol, item);
	}

	public void createControl(Composite parent) {
		Composite panel = new Composite(parent, SWT.NONE);
		setControl(panel);

		GridLayout gridLayout = new GridLayout(2, false);
		GridLayoutTools.configureLayout(gridLayout, false);
		panel.setLayout(gridLayout);
		panel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		new Label(panel, SWT.NONE).setText(Msg
				.getString("ULSServiceContainerCommonPropertiesPage.uriPrefix.label")); //$NON-NLS-1$

		cURIPrefix = new TextViewer(panel, SWT.BORDER);
		GridLayoutTools.applyHorizontalFill(cURIPrefix.getControl());

		// Empty label fills the left cell so the description lines up under the text field.
		new Label(panel, SWT.NONE);
		Label l = GridLayoutTools.createWrappingLabel(panel, SWT.NONE);
		l.setText(Msg
				.getString("ULSServiceContainerCommonPropertiesPage.uriPrefix.description")); //$NON-NLS-1$

		new Label(panel, SWT.NONE).setText(Msg
				.getString("ULSServiceContainerCommonPropertiesPage.poolSize.label")); //$NON-NLS-1$

		cPoolSize = new IntegerViewer(panel, SWT.BORDER);
		GridLayoutTools.applyHorizontalFill(cPoolSize.getControl());

		new Label(panel, SWT.NONE);
		l = GridLayoutTools.createWrappingLabel(panel, SWT.NONE);
		l.setText(Msg
				.getString("ULSServiceContainerCommonPropertiesPage.poolSize.description")); //$NON-NLS-1$

		new Label(panel, SWT.NONE).setText(Msg
				.getString("ULSServiceContainerCommonPropertiesPage.protocol.label")); //$NON-NLS-1$

		// Read-only, so the user can only pick one of the domain items and never types a class
		// name.
		cProtocol = new ComboViewer(panel, SWT.DROP_DOWN | SWT.READ_ONLY);
		GridLayoutTools.applyHorizontalFill(cProtocol.getControl());
		cProtocol.setContentProvider(new EnumerationContentProvider());
		cProtocol.setLabelProvider(new EnumerationLabelProvider());

		new Label(panel, SWT.NONE);
		l = GridLayoutTools.createWrappingLabel(panel, SWT.NONE);
		l.setText(Msg
				.getString("ULSServiceContainerCommonPropertiesPage.protocol.description")); //$NON-NLS-1$

	}

	/**
	 * Builds the protocol domain on the first call and returns the same instance afterwards, so
	 * every later call sees the same two items.
	 */
	protected Domain<String> getProtocols() {
		if (protocols == null) {
			protocols = new Domain<String>();
			protocols.setNullable(false);
			protocols.setExtendable(true);
			// empty class name is the default item, labeled HTTP
			DomainItem<String> item = protocols.createItem(""); //$NON-NLS-1$
			item.setLabel("HTTP"); //$NON-NLS-1$
			item.setDefault();
			item = protocols
					.createItem("de.obvara.service.servlet.xmlrpc.ServiceServlet"); //$NON-NLS-1$
			item.setLabel("XML RPC"); //$NON-NLS-1$
		}
		return protocols;
	}

	@Override
	protected boolean pageCommit() {
		// The validation result of the model update is ignored here; the widgets are copied into
		// the container before the inherited commit runs.
		basicUpdateModel();
		return super.pageCommit();
	}
}
