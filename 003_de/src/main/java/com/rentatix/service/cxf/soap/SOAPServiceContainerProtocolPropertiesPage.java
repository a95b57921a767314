/*
 * Edits the host, port and path of a SOAPServiceContainer through three labelled text fields on
 * one properties page. createControl builds the fields, basicUpdateView copies the container's
 * values into them, and basicUpdateModel copies the field text back. pageCommit runs that copy
 * before handing off to the base commit. The fields are assigned only in createControl, so both
 * update methods depend on it having run first.
 */
package com.rentatix.service.cxf.soap;

import com.rentatix.claptz.common.properties.swt.CommonPropertiesPage;

import de.obvara.service.cxf.soap.SOAPServiceContainer;
import de.obvara.swt.viewer.common.TextViewer;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.SWTTools;
import de.obvara.tools.validation.IValidationResult;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class SOAPServiceContainerProtocolPropertiesPage extends
		CommonPropertiesPage {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	private TextViewer cHost;
	private TextViewer cPort;	
	private TextViewer cPath;
	
	public SOAPServiceContainerProtocolPropertiesPage() {
		super(Msg.getString("SOAPServiceContainerProtocolPropertiesPage.title"));//$NON-NLS-1$
	}

	/**
	 * Takes the validation result from the base class first and returns it unchanged. The three
	 * field values are written to the container as plain strings whatever that result is, so the
	 * port is stored exactly as typed.
	 */
	@Override
	protected IValidationResult basicUpdateModel() {
		IValidationResult vr = super.basicUpdateModel();
		String serviceInterfaceValue = cHost.stringValue();
		getObject().setHost(serviceInterfaceValue);
		String portValue = cPort.stringValue();
		getObject().setPort(portValue);
		String pathValue = cPath.stringValue();
		getObject().setPath(pathValue);
		return vr;
	}

	@Override
	protected void basicUpdateView() {
		cHost.setValue(getObject().getHost());
		cPort.setValue(getObject().getPort());
		cPath.setValue(getObject().getPath());
	}

	/**
	 * The panel is a two-column grid, so each label and its text field form one row: host, then
	 * port, then path. Labels keep their natural width and the text fields take the extra
	 * horizontal space.
	 */
	@Override
	public void createControl(Composite parent) {
		Composite panel = new Composite(parent, SWT.NONE);
		setControl(panel);
		GridLayout layout = new GridLayout(2, false /* equalWidth */);
		SWTTools.configureLayout(layout, true);
		panel.setLayout(layout);
		GridData gd = new GridData(GridData.FILL_BOTH);
		panel.setLayoutData(gd);
		Label label = new Label(panel, SWT.NONE);
		label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		label.setText(Msg.getString("SOAPServiceContainerProtocolPropertiesPage.host.label")); //$NON-NLS-1$
		cHost = new TextViewer(panel, SWT.BORDER);
		cHost.getControl().setLayoutData(
				new GridData(SWT.FILL, SWT.CENTER, true, false));
		Label label3 = new Label(panel, SWT.NONE);
		label3.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		label3.setText(Msg.getString("SOAPServiceContainerProtocolPropertiesPage.port.label")); //$NON-NLS-1$
		cPort = new TextViewer(panel, SWT.BORDER);
		cPort.getControl().setLayoutData(
				new GridData(SWT.FILL, SWT.CENTER, true, false));

		Label label4 = new Label(panel, SWT.NONE);
		label4.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		label4.setText(Msg.getString("SOAPServiceContainerProtocolPropertiesPage.path.label"));//$NON-NLS-1$
		cPath = new TextViewer(panel, SWT.BORDER);
		cPath.getControl().setLayoutData(
				new GridData(SWT.FILL, SWT.CENTER, true, false));
	}
	
	/**
	 * Narrows the base object to SOAPServiceContainer so the update methods can reach the host,
	 * port and path accessors without casting.
	 */
	@Override
	public SOAPServiceContainer getObject() {
		return (SOAPServiceContainer) super.getObject();
	}

	@Override
	protected boolean pageCommit() {
		basicUpdateModel();
		return super.pageCommit();
	}	
}
