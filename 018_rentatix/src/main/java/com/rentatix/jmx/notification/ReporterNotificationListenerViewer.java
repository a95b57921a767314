/*
 * Two-field editor bound to a ReporterNotificationListener: a single-line title and a multi-line
 * message, laid out in a grid of label and field pairs. basicUpdateView copies the listener's
 * values into the fields, and basicUpdateModel writes them back. Both do nothing beyond the base
 * call when no listener is bound. getValue writes the fields into the model first, so callers
 * receive what is currently typed.
 */
package com.rentatix.jmx.notification;

import de.obvara.swt.viewer.common.TextViewer;
import de.obvara.swt.viewer.common.Viewer;
import de.obvara.tools.jmx.ReporterNotificationListener;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class ReporterNotificationListenerViewer extends
		Viewer<ReporterNotificationListener> {

	private TextViewer cTitle;
	private TextViewer cMessage;

	public ReporterNotificationListenerViewer(Composite parent, int style) {
		super(parent, style);
	}

	@Override
	protected void basicUpdateModel() {
		super.basicUpdateModel();
		// With no listener bound, the fields are not read.
		if (basicGetValue() == null) {
			return;
		}
		basicGetValue().setTitle(cTitle.getValue());
		basicGetValue().setMessage(cMessage.getValue());
	}

	@Override
	protected void basicUpdateView() {
		super.basicUpdateView();
		if (basicGetValue() == null) {
			return;
		}
		cTitle.setValue(basicGetValue().getTitle());
		cMessage.setValue(basicGetValue().getMessage());
	}

	@Override
	protected Control createControl(Composite parent, int style) {
		// Two columns hold the labels on the left and the fields on the right. The message field
		// grows in both directions to fill the remaining space, while the title field grows only
		// horizontally.
		Composite container = new Composite(parent, SWT.NONE);
		GridLayout gl_container = new GridLayout(2, false);
		SWTTools.configureLayout(gl_container, false);
		container.setLayout(gl_container);

		{
			Label label1 = new Label(container, SWT.NONE);
			label1.setText("Betreff"); //$NON-NLS-1$
			label1.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false,
					false, 1, 1));
		}
		{
			cTitle = new TextViewer(container, SWT.BORDER);
			cTitle.getControl().setLayoutData(
					new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		}
		{
			Label label1 = new Label(container, SWT.NONE);
			label1.setText("Nachricht"); //$NON-NLS-1$
			label1.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false,
					1, 1));
		}
		{
			cMessage = new TextViewer(container, SWT.BORDER | SWT.MULTI);
			cMessage.getControl().setLayoutData(
					new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		}

		return container;
	}

	@Override
	public ReporterNotificationListener getValue() {
		// The pages call getValue just for this updateModel side effect, so it must stay ahead of
		// the base call.
		updateModel();
		return super.getValue();
	}

}
