/*
 * Edits the title and message of a sink whose listener is a ReporterNotificationListener by
 * delegating to a ReporterNotificationListenerViewer. basicUpdateView hands the sink's listener to
 * the viewer. basicUpdateModel calls the viewer's getValue, which copies the text fields into that
 * same listener. pageCommit pulls the fields into the model before the base commit, and supports
 * hides the page for any other listener type.
 */
package com.rentatix.jmx.notification;

import com.rentatix.claptz.common.properties.swt.CommonPropertiesPage;
import com.rentatix.claptz.common.settings.ISettingsContext;

import de.obvara.tools.jmx.JMXNotificationSink;
import de.obvara.tools.jmx.ReporterNotificationListener;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.SWTTools;
import de.obvara.tools.validation.IValidationResult;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class ReporterNotificationListenerPage extends
		CommonPropertiesPage<JMXNotificationSink> {

	private final static IMessageBundle Msg = PACKAGE.Messages;

	private ReporterNotificationListenerViewer cViewer;

	public ReporterNotificationListenerPage() {
		super(Msg
				.getString("ReporterNotificationListenerPage.reportListener.title")); //$NON-NLS-1$
	}

	@Override
	protected IValidationResult basicUpdateModel() {
		IValidationResult result = super.basicUpdateModel();
		// listener is updated via viewer
		cViewer.getValue();
		return result;
	}

	@Override
	protected void basicUpdateView() {
		// The cast relies on supports having rejected sinks whose listener is of another type.
		cViewer.setValue((ReporterNotificationListener) getObject()
				.getNotificationListener());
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
		GridLayout gl_container = new GridLayout(1, false);
		SWTTools.configureLayout(gl_container, false);
		container.setLayout(gl_container);
		cViewer = new ReporterNotificationListenerViewer(container, SWT.NONE);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		cViewer.getControl().setLayoutData(gd);
	}

	@Override
	protected boolean pageCommit() {
		// Without this step, text still sitting in the fields would not reach the listener before
		// the base commit.
		updateModel();
		return super.pageCommit();
	}

	@Override
	public boolean supports(ISettingsContext context) {
		if (!super.supports(context)) {
			return false;
		}
		JMXNotificationSink sink = (JMXNotificationSink) context.getObject();
		// instanceof is also false for a null listener, so the page is hidden for a sink without
		// one.
		if (!(sink.getNotificationListener() instanceof ReporterNotificationListener)) {
			return false;
		}
		return true;
	}

}
