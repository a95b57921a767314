/*
 * Viewer that binds a LogNotificationListener to a two-column form with rows for name, log level
 * and a multi-line message. basicUpdateView copies the listener's fields into the widgets and
 * basicUpdateModel copies them back; both do nothing when no listener is set. getValue syncs the
 * widgets into the model before every return, so callers always see the edited values.
 */
package com.rentatix.jmx.notification;

import de.obvara.swt.viewer.common.EnumViewer;
import de.obvara.swt.viewer.common.TextViewer;
import de.obvara.swt.viewer.common.Viewer;
import de.obvara.tools.jmx.LogNotificationListener;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.SWTTools;
import de.obvara.tools.yalf.common.EnumLogLevel;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class LogNotificationListenerViewer extends
		Viewer<LogNotificationListener> {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private TextViewer cName;

	private EnumViewer<EnumLogLevel> cLevel;

	private TextViewer cMessage;

	public LogNotificationListenerViewer(Composite parent, int style) {
		super(parent, style);
	}

	@Override
	protected void basicUpdateModel() {
		super.basicUpdateModel();
		// With no listener bound there is nothing to write into, so the widget values are left
		// unsaved.
		if (basicGetValue() == null) {
			return;
		}
		basicGetValue().setName(cName.getValue());
		basicGetValue().setLevel((EnumLogLevel) cLevel.getValue());
		basicGetValue().setMessage(cMessage.getValue());
	}

	@Override
	protected void basicUpdateView() {
		super.basicUpdateView();
		if (basicGetValue() == null) {
			return;
		}
		cName.setValue(basicGetValue().getName());
		cLevel.setValue(basicGetValue().getLevel());
		cMessage.setValue(basicGetValue().getMessage());
	}

	@Override
	protected Control createControl(Composite parent, int style) {
		Composite composite = new Composite(parent, SWT.NONE);
		// Two columns pair each label with its input, so widgets must be created label first, then
		// field, row by row.
		GridLayout layout = new GridLayout(2, false);
		SWTTools.configureLayout(layout, false);
		composite.setLayout(layout);

		Label label = new Label(composite, SWT.NONE);
		label.setText(Msg.getString("LogNotificationListenerViewer.Name.Label"));
		label.setLayoutData(new GridData(SWT.LEFT,
				SWT.CENTER, false, false));
		cName = new TextViewer(composite, SWT.BORDER);
		cName.getControl().setLayoutData(
				new GridData(GridData.FILL, SWT.CENTER, true, false));

		label = new Label(composite, SWT.NONE);
		label.setText(Msg.getString("LogNotificationListenerViewer.Level.Label"));
		cLevel = new EnumViewer<EnumLogLevel>(composite);
		cLevel.getControl().setLayoutData(
				new GridData(GridData.FILL, SWT.NONE, true, false));
		cLevel.reject(EnumLogLevel.UNDEFINED);
		cLevel.setEnumMeta(EnumLogLevel.META);

		label = new Label(composite, SWT.NONE);
		label.setText(Msg.getString("LogNotificationListenerViewer.Message.Label"));
		label.setLayoutData(new GridData(SWT.LEFT, SWT.TOP,
				false, false));
		// Only the message row takes up extra vertical space. Its label is top-aligned so that it
		// stays beside the first line of the multi-line field.
		cMessage = new TextViewer(composite, SWT.MULTI | SWT.BORDER);
		cMessage.getControl().setLayoutData(
				new GridData(GridData.FILL, GridData.FILL, true, true));
		return composite;
	}

	@Override
	public LogNotificationListener getValue() {
		// Pushes the current widget contents into the listener before returning it.
		// LogNotificationListenerPage relies on this to save the edits.
		updateModel();
		return super.getValue();
	}
}
