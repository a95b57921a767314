/*
 * Shows and edits six numeric pool limits: pool size, active entries, uptime in minutes, usage
 * count, notification percentage and timeout. createControl lays out each limit as a label, an
 * integer field and a wrapping description beneath. basicUpdateView fills each field from the
 * pool's matching getter, and basicUpdateModel writes each field back through the matching setter.
 * pageCommit runs that write before the inherited commit.
 */
package de.obvara.stage.security.device.pool.signature.ui;

import com.rentatix.claptz.common.properties.swt.CommonPropertiesPage;

import de.obvara.security.device.pool.impl.CommonPool;
import de.obvara.swt.viewer.common.IntegerViewer;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.GridLayoutTools;
import de.obvara.tools.validation.IValidationResult;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Typed on CommonPool, so getObject() returns the pool without a cast.
 */
public class DigestSignerPoolLimitsPage extends CommonPropertiesPage<CommonPool> {

	private final static IMessageBundle Msg = PACKAGE.Messages;

	private IntegerViewer cMaxActive;

	private IntegerViewer cMaxPoolSize;

	private IntegerViewer cMaxUptime;

	private IntegerViewer cMaxUsageCount;

	private IntegerViewer cNotificationPercentage;

	private IntegerViewer cTimeout;

	/**
	 * The constructor
	 * 
	 */
	public DigestSignerPoolLimitsPage() {
		super(Msg.getString("DigestSignerPoolLimitsPage.title")); //$NON-NLS-1$
	}

	@Override
	protected IValidationResult basicUpdateModel() {
		IValidationResult result = super.basicUpdateModel();

		// The active count is set before the license check, so the check sees the value just
		// entered. Because any exception from the check is swallowed, an over-limit value stays in
		// the pool and the remaining limits are still written.
		int maxActive = cMaxActive.intValue();
		getObject().setMaxActiveEntryCount(maxActive);
		try {
			getObject().checkLicensedActiveEntries();
		} catch (Exception e) {
			// license limit violations are ignored here
		}

		// Each remaining field is copied as the integer its viewer holds. No range check happens
		// here, so zero or negative values reach the setters unchanged.
		int maxPoolSize = cMaxPoolSize.intValue();
		getObject().setMaxEntryCount(maxPoolSize);

		int maxUptime = cMaxUptime.intValue();
		getObject().setMaxUptimeMinutes(maxUptime);

		int maxUsageCount = cMaxUsageCount.intValue();
		getObject().setMaxUsageCount(maxUsageCount);

		int notificationPercentage = cNotificationPercentage.intValue();
		getObject().setNotificationPercentage(notificationPercentage);

		int timeout = cTimeout.intValue();
		getObject().setTimeout(timeout);

		return result;
	}

	@Override
	protected void basicUpdateView() {
		cMaxActive.setValue(getObject().getMaxActiveEntryCount());
		cMaxPoolSize.setValue(getObject().getMaxEntryCount());
		cMaxUptime.setValue(getObject().getMaxUptimeMinutes());
		cMaxUsageCount.setValue(getObject().getMaxUsageCount());
		cNotificationPercentage.setValue(getObject().getNotificationPercentage());
		cTimeout.setValue(getObject().getTimeout());
	}

	@Override
	public void createControl(Composite parent) {
		// Two-column scrolled panel. Each block below adds four widgets, so every limit takes two
		// grid rows: label and field, then a spacer and the description.
		Composite client = createControlScrolledPanel(parent, 2);
		Label l;

		// max pool size
		l = new Label(client, SWT.NONE);
		l.setText(Msg.getString("DigestSignerPoolLimitsPage.maxPoolSize.label")); //$NON-NLS-1$
		cMaxPoolSize = new IntegerViewer(client, SWT.BORDER);
		GridLayoutTools.applyHorizontalFill(cMaxPoolSize.getControl());
		// This empty label fills the left cell of the second row, so the wrapping description
		// lines up under the field. The variable is then reused for the description label.
		l = new Label(client, SWT.NONE);
		l = GridLayoutTools.createWrappingLabel(client, SWT.NONE);
		l.setText(Msg.getString("DigestSignerPoolLimitsPage.maxPoolSize.description")); //$NON-NLS-1$

		// max active devices
		l = new Label(client, SWT.NONE);
		l.setText(Msg.getString("DigestSignerPoolLimitsPage.maxActiveDevices.label")); //$NON-NLS-1$
		cMaxActive = new IntegerViewer(client, SWT.BORDER);
		GridLayoutTools.applyHorizontalFill(cMaxActive.getControl());
		l = new Label(client, SWT.NONE);
		l = GridLayoutTools.createWrappingLabel(client, SWT.NONE);
		l.setText(Msg.getString("DigestSignerPoolLimitsPage.maxActiveDevices.description")); //$NON-NLS-1$

		// max uptime in minutes
		l = new Label(client, SWT.NONE);
		l.setText(Msg.getString("DigestSignerPoolLimitsPage.maxDeviceUptime.label")); //$NON-NLS-1$
		cMaxUptime = new IntegerViewer(client, SWT.BORDER);
		GridLayoutTools.applyHorizontalFill(cMaxUptime.getControl());
		l = new Label(client, SWT.NONE);
		l = GridLayoutTools.createWrappingLabel(client, SWT.NONE);
		l.setText(Msg.getString("DigestSignerPoolLimitsPage.maxDeviceUptime.description")); //$NON-NLS-1$

		// max use count per device
		l = new Label(client, SWT.NONE);
		l.setText(Msg.getString("DigestSignerPoolLimitsPage.maxDeviceUseCount.label")); //$NON-NLS-1$
		cMaxUsageCount = new IntegerViewer(client, SWT.BORDER);
		GridLayoutTools.applyHorizontalFill(cMaxUsageCount.getControl());
		l = new Label(client, SWT.NONE);
		l = GridLayoutTools.createWrappingLabel(client, SWT.NONE);
		l.setText(Msg.getString("DigestSignerPoolLimitsPage.maxDeviceUseCount.description")); //$NON-NLS-1$

		// usage count notification percentage
		l = new Label(client, SWT.NONE);
		l.setText(Msg.getString("DigestSignerPoolLimitsPage.notificationPercentage.label")); //$NON-NLS-1$
		cNotificationPercentage = new IntegerViewer(client, SWT.BORDER);
		GridLayoutTools.applyHorizontalFill(cNotificationPercentage.getControl());
		l = new Label(client, SWT.NONE);
		l = GridLayoutTools.createWrappingLabel(client, SWT.NONE);
		l.setText(Msg.getString("DigestSignerPoolLimitsPage.notificationPercentage.description")); //$NON-NLS-1$

		// timeout
		l = new Label(client, SWT.NONE);
		l.setText(Msg.getString("DigestSignerPoolLimitsPage.deviceTimeout.label")); //$NON-NLS-1$
		cTimeout = new IntegerViewer(client, SWT.BORDER);
		GridLayoutTools.applyHorizontalFill(cTimeout.getControl());
		l = new Label(client, SWT.NONE);
		l = GridLayoutTools.createWrappingLabel(client, SWT.NONE);
		l.setText(Msg.getString("DigestSignerPoolLimitsPage.deviceTimeout.description")); //$NON-NLS-1$
	}

	@Override
	protected boolean pageCommit() {
		basicUpdateModel();
		return super.pageCommit();
	}

}
