/*
 * Properties page for a JMXNotificationSink whose listener is a MailNotificationListener, shown
 * only for such sinks as decided by supports. It holds one MailNotificationListenerViewer that
 * fills the page. The view is loaded by handing the sink's listener to the viewer, and the model
 * and commit steps pull widget values back into that same object.
 */
package com.rentatix.jmx.notification;

import com.rentatix.claptz.common.properties.swt.CommonPropertiesPage;
import com.rentatix.claptz.common.settings.ISettingsContext;

import de.obvara.tools.jmx.JMXNotificationSink;
import de.obvara.tools.mail.jmx.MailNotificationListener;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.SWTTools;
import de.obvara.tools.validation.IValidationResult;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class MailNotificationListenerPage extends
		CommonPropertiesPage<JMXNotificationSink> {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	private MailNotificationListenerViewer cViewer;

	public MailNotificationListenerPage() {
		super(Msg.getString("MailNotificationListenerPage.Title"));
	}

	@Override
	protected IValidationResult basicUpdateModel() {
		IValidationResult rc = super.basicUpdateModel();
		// Only the side effect matters here: the viewer's getValue first runs updateModel, which
		// stores the receiver, subject and message in the listener.
		cViewer.getValue();
		return rc;
	}

	@Override
	protected void basicUpdateView() {
		// This cast is valid because supports only accepts sinks with a MailNotificationListener.
		// Any other listener type would throw a ClassCastException.
		cViewer.setValue((MailNotificationListener) getObject()
				.getNotificationListener());
	}

	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		setControl(composite);
		GridLayout gridLayout = new GridLayout(1, false);
		SWTTools.configureLayout(gridLayout, false);
		composite.setLayout(gridLayout);

		cViewer = new MailNotificationListenerViewer(composite, SWT.NONE);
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
		if (sink.getNotificationListener() instanceof MailNotificationListener) {
			return true;
		}
		return false;
	}

}
