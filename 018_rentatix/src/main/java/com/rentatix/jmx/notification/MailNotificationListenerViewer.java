/*
 * Viewer that binds a MailNotificationListener to a two-column form with receiver, subject and
 * multi-line message fields, plus a Test button. The basicUpdate methods copy the three fields
 * between widgets and listener and skip the work when no listener is set; getValue syncs the
 * widgets first. The Test button sends a sample JMX notification through the listener, built from
 * the current inputs, and then reports a short message.
 */
package com.rentatix.jmx.notification;

import de.obvara.swt.viewer.common.TextViewer;
import de.obvara.swt.viewer.common.Viewer;
import de.obvara.tools.mail.jmx.MailNotificationListener;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reporter.Reporter;
import de.obvara.tools.swt.SWTTools;

import javax.management.Notification;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class MailNotificationListenerViewer extends
		Viewer<MailNotificationListener> {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private TextViewer cReceiver;

	private TextViewer cSubject;
	
	private TextViewer cMessage;

	private Button cTest;

	public MailNotificationListenerViewer(Composite parent, int style) {
		super(parent, style);
	}

	@Override
	protected void basicUpdateModel() {
		super.basicUpdateModel();
		// With no listener bound there is nothing to write into, so the typed values stay in the
		// widgets only.
		if (basicGetValue() == null) {
			return;
		}
		basicGetValue().setReceiver(cReceiver.getValue());
		basicGetValue().setSubject(cSubject.getValue());
		basicGetValue().setMessage(cMessage.getValue());
	}

	@Override
	protected void basicUpdateView() {
		super.basicUpdateView();
		if (basicGetValue() == null) {
			return;
		}
		cReceiver.setValue(basicGetValue().getReceiver());
		cSubject.setValue(basicGetValue().getSubject());
		cMessage.setValue(basicGetValue().getMessage());
	}

	@Override
	protected Control createControl(Composite parent, int style) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		SWTTools.configureLayout(layout, false);
		composite.setLayout(layout);

		// Creates the receiver row
		Label receiverLabel = new Label(composite, SWT.NONE);
		receiverLabel.setText(Msg
				.getString("MailNotificationListenerViewer.Receiver.Label"));
		receiverLabel.setLayoutData(new GridData(SWT.LEFT,
				SWT.CENTER, false, false));
		cReceiver = new TextViewer(composite, SWT.BORDER);
		cReceiver.getControl().setLayoutData(
				new GridData(GridData.FILL, SWT.CENTER, true, false));

		// Creates the subject row
		Label subjectLabel = new Label(composite, SWT.NONE);
		subjectLabel.setText(Msg
				.getString("MailNotificationListenerViewer.Subject.Label"));
		subjectLabel.setLayoutData(new GridData(SWT.LEFT,
				SWT.CENTER, false, false));
		cSubject = new TextViewer(composite, SWT.BORDER);
		cSubject.getControl().setLayoutData(
				new GridData(GridData.FILL, SWT.CENTER, true, false));

		// Creates the message row
		Label messageLabel = new Label(composite, SWT.NONE);
		messageLabel.setText(Msg
				.getString("MailNotificationListenerViewer.Message.Label"));
		messageLabel.setLayoutData(new GridData(SWT.LEFT,
				SWT.TOP, false, false));
		cMessage = new TextViewer(composite, SWT.MULTI | SWT.BORDER);
		cMessage.getControl().setLayoutData(
				new GridData(GridData.FILL, GridData.FILL, true, true));

		// Creates the test button
		cTest = new Button(composite, SWT.PUSH);
		cTest.setText("Test");
		cTest.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				onTest();
			}
		});
		// Spanning both columns puts the right-aligned Test button on its own row below the
		// message field.
		cTest.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false,
				2, 1));

		return composite;
	}

	@Override
	public MailNotificationListener getValue() {
		// Syncing first means every caller, onTest included, works with what is currently typed
		// rather than the last loaded values.
		updateModel();
		return super.getValue();
	}

	protected void onTest() {
		// Builds a notification of type "test" with this viewer as source, sequence number 1 and
		// the current time as timestamp. It is handed to the listener with a null handback.
		Notification notification = new Notification("test", this, 1, System
				.currentTimeMillis(), "Dies ist ein Test");
		// getValue writes the receiver, subject and message fields into the listener first. If
		// handleNotification throws, the report below is not made.
		getValue().handleNotification(notification, null);
		Reporter.get().reportMessage("Testmail", "Testmail versendet", 0);
	}

}
