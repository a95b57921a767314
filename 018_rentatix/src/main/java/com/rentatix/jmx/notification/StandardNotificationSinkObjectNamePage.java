/*
 * Chooses which MBean a sink listens to, through a drop-down of ObjectNames. The choices are
 * reloaded from the platform MBean server each time the page becomes visible. basicUpdateModel
 * copies the selection into the sink's object name and basicUpdateView copies it back. pageCommit
 * refuses to continue while no name is set and shows an acknowledgement message instead.
 */
package com.rentatix.jmx.notification;

import com.rentatix.claptz.common.properties.swt.CommonPropertiesPage;

import de.obvara.swt.viewer.common.ObjectDropDownSelector;
import de.obvara.tools.activity.RequestConfirmation;
import de.obvara.tools.jmx.JMXNotificationSink;
import de.obvara.tools.swt.GridLayoutTools;
import de.obvara.tools.validation.IValidationResult;

import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

public class StandardNotificationSinkObjectNamePage extends
		CommonPropertiesPage<JMXNotificationSink> {

	private ObjectDropDownSelector<ObjectName> cObjectNames;

	@Override
	protected IValidationResult basicUpdateModel() {
		IValidationResult result = super.basicUpdateModel();
		// Copies the current selection into the sink; if nothing is selected it copies null, which
		// pageCommit then rejects.
		getObject().setObjectName(cObjectNames.getValue());
		return result;
	}

	@Override
	protected void basicUpdateView() {
		// The choices come from pageVisible, which either restores the selection afterwards or
		// calls updateView again.
		cObjectNames.setValue(getObject().getObjectName());
	}

	/**
	 * Create contents of the preference page.
	 * 
	 * @param parent
	 */
	@Override
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		setControl(container);
		GridLayoutTools.applyLayout(container, 1, false);
		{
			cObjectNames = new ObjectDropDownSelector<ObjectName>(container,
					SWT.NONE);
			cObjectNames.getControl().setLayoutData(
					new GridData(SWT.FILL, SWT.FILL, true, true));
			cObjectNames.setNullable(false);
		}
	}

	/**
	 * Lists only the MBeans in the "de.obvara" domains of the platform server. Any query failure
	 * yields an empty list rather than an error.
	 */
	protected List<ObjectName> getObjectNames() {
		MBeanServer server = ManagementFactory.getPlatformMBeanServer();
		try {
			ObjectName queryName = ObjectName.getInstance("de.obvara.*:*"); //$NON-NLS-1$
			Set<ObjectName> names = server.queryNames(queryName, null);
			// Copies the query's set into a list because the selector takes a List.
			return new ArrayList<ObjectName>(names);
		} catch (Exception e) {
			return new ArrayList<ObjectName>();
		}
	}

	@Override
	protected boolean pageCommit() {
		updateModel();
		// After the flush, a missing object name makes the method return false without calling the
		// base commit.
		if (getObject().getObjectName() == null) {
			RequestConfirmation.requestAcknowledge(
					null,
					PACKAGE.Messages
							.getMessage("StandardNotificationSinkObjectNamePage.messageNoSource.title"),//$NON-NLS-1$
					PACKAGE.Messages
							.getMessage("StandardNotificationSinkObjectNamePage.messageNoSource.title"), 10);//$NON-NLS-1$
			return false;
		}
		return super.pageCommit();
	}

	@Override
	protected void pageVisible() {
		super.pageVisible();
		// The selection is saved before the choices are replaced and set again afterwards. When
		// nothing was selected, updateView fills the selector from the sink's own object name
		// instead.
		ObjectName objectName = cObjectNames.getValue();
		cObjectNames.setValues(getObjectNames());
		if (objectName == null) {
			updateView();
		} else {
			cObjectNames.setValue(objectName);
		}
	}
}
