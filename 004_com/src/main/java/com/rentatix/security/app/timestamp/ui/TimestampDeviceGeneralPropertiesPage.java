/*
 * Edits the identifier of a timestamp device in a labelled text field: basicUpdateView copies the
 * device's id into the field, and pageCommit writes the field back to the device. The page offers
 * itself only for settings contexts whose object is a CommonDevice.
 */
package com.rentatix.security.app.timestamp.ui;

import com.rentatix.claptz.common.properties.swt.CommonPropertiesPage;
import com.rentatix.claptz.common.settings.ISettingsContext;

import de.obvara.security.device.common.CommonDevice;
import de.obvara.swt.viewer.common.TextViewer;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reporter.Reporter;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * An edit page for the general properties of a timestamp device.
 */
public class TimestampDeviceGeneralPropertiesPage extends CommonPropertiesPage<CommonDevice> {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	private TextViewer cId;

	public TimestampDeviceGeneralPropertiesPage() {
		super(Msg.getString("TimestampDeviceGeneralPropertiesPage.title")); //$NON-NLS-1$
	}

	@Override
	protected void basicUpdateView() {
		// The base view update runs first; then the field is filled from the device returned by
		// getObject.
		super.basicUpdateView();

		CommonDevice object = getObject();
		cId.setValue(object.getId());
	}

	@Override
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		setControl(composite);
		GridLayout layout = new GridLayout(2, false);
		SWTTools.configureLayout(layout, false);
		composite.setLayout(layout);

		Label lId = new Label(composite, SWT.NONE);
		lId.setText(Msg.getString("TimestampDeviceGeneralPropertiesPage.labelName")); //$NON-NLS-1$

		cId = new TextViewer(composite, SWT.BORDER);
		cId.getControl().setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
	}

	@Override
	protected boolean pageCommit() {
		String cname = cId.getValue();
		// An empty identifier is refused without any message, and returning false leaves the
		// device's id unchanged.
		if (StringTools.isEmpty(cname)) {
			return false;
		}
		CommonDevice service = getObject();
		try {
			service.setId(cId.getValue());
		} catch (IllegalArgumentException e) {
			// a name the device refuses (DeviceTools.validateId) keeps the dialog open
			Reporter.get().reportError(Msg.getString("TimestampDevicesPreferencePage.titleEditor"), //$NON-NLS-1$
					e.getLocalizedMessage(), null, 0);
			return false;
		}
		// The base commit runs only after the device has accepted the new id.
		return super.pageCommit();
	}

	@Override
	public boolean supports(ISettingsContext obj) {
		// The base check must pass first; after that only contexts holding a CommonDevice are
		// accepted, so the other methods can treat getObject as one.
		if (!super.supports(obj)) {
			return false;
		}
		Object object = obj.getObject();
		return (object instanceof CommonDevice);
	}

}
