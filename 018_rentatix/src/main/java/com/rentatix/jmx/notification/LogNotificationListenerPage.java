/*
 * Properties page that edits the LogNotificationListener of a JMXNotificationSink through a single
 * LogNotificationListenerViewer that fills the page. basicUpdateView hands the sink's listener to
 * the viewer. basicUpdateModel and pageCommit pull the widget values back into that same listener
 * object. supports limits the page to sinks whose listener is a LogNotificationListener.
 */
package com.rentatix.jmx.notification;

import com.rentatix.claptz.common.properties.swt.CommonPropertiesPage;
import com.rentatix.claptz.common.settings.ISettingsContext;

import de.obvara.tools.jmx.JMXNotificationSink;
import de.obvara.tools.jmx.LogNotificationListener;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.SWTTools;
import de.obvara.tools.validation.IValidationResult;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class LogNotificationListenerPage extends
		CommonPropertiesPage<JMXNotificationSink> {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	private LogNotificationListenerViewer cViewer;

	public LogNotificationListenerPage() {
		super(Msg.getString("LogNotificationListenerPage.Title"));
	}

	@Override
	protected IValidationResult basicUpdateModel() {
		IValidationResult rc = super.basicUpdateModel();
		// The result is discarded on purpose: the viewer's getValue runs updateModel, which writes
		// the name, level and message into the listener as a side effect.
		cViewer.getValue();
		return rc;
	}

	@Override
	protected void basicUpdateView() {
		// The cast matches the instanceof test in supports. A sink with any other listener type
		// would throw a ClassCastException here.
		cViewer.setValue((LogNotificationListener) getObject()
				.getNotificationListener());
	}

	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		setControl(composite);
		GridLayout gridLayout = new GridLayout(1, false);
		SWTTools.configureLayout(gridLayout, false);
		composite.setLayout(gridLayout);

		cViewer = new LogNotificationListenerViewer(composite, SWT.NONE);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		cViewer.getControl().setLayoutData(data);
	}

	@Override
	protected boolean pageCommit() {
		// avoid invalid values from widgets
		updateModel();
		return super.pageCommit();
	}

	@Override
	public boolean supports(ISettingsContext config) {
		if (!super.supports(config)) {
			return false;
		}
		JMXNotificationSink sink = (JMXNotificationSink) config.getObject();
		if (sink.getNotificationListener() instanceof LogNotificationListener) {
			return true;
		}
		return false;
	}

}
