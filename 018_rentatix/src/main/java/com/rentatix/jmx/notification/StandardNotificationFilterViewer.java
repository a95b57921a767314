/*
 * Editor for a SimpleJMXNotificationFilter's type and message values, laid out in a two-column
 * grid. Each field's row is followed by a row with an empty left cell and a wrapping hint label
 * under the field. basicUpdateView copies the filter's values into the fields and basicUpdateModel
 * writes them back, with both skipped when no filter is bound. getValue writes the fields into the
 * filter before returning it.
 */
package com.rentatix.jmx.notification;

import de.obvara.swt.viewer.common.TextViewer;
import de.obvara.swt.viewer.common.Viewer;
import de.obvara.tools.jmx.SimpleJMXNotificationFilter;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class StandardNotificationFilterViewer extends
		Viewer<SimpleJMXNotificationFilter> {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private TextViewer cMessage;
	private TextViewer cType;

	public StandardNotificationFilterViewer(Composite parent, int style) {
		super(parent, style);
	}

	@Override
	protected void basicUpdateModel() {
		super.basicUpdateModel();
		// With no filter bound, the fields are not read.
		if (basicGetValue() == null) {
			return;
		}
		// Both values are taken as typed into the fields and are not checked or trimmed here.
		basicGetValue().setType(cType.getValue());
		basicGetValue().setMessage(cMessage.getValue());
	}

	@Override
	protected void basicUpdateView() {
		super.basicUpdateView();
		if (basicGetValue() == null) {
			return;
		}
		cType.setValue(basicGetValue().getType());
		cMessage.setValue(basicGetValue().getMessage());
	}

	@Override
	protected Control createControl(Composite parent, int style) {
		Composite container = new Composite(parent, SWT.NONE);
		GridLayout gl_container = new GridLayout(2, false);
		SWTTools.configureLayout(gl_container, false);
		container.setLayout(gl_container);

		{
			Label label1 = new Label(container, SWT.NONE);
			label1.setText(Msg.getString("StandardNotificationFilterPage.type.label")); //$NON-NLS-1$
			label1.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false,
					false, 1, 1));
		}
		{
			cType = new TextViewer(container, SWT.BORDER);
			cType.getControl().setLayoutData(
					new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));
		}
		{
			// The empty label fills the left column so the hint lines up under the field in the
			// right column. Without it, every later cell would shift by one column.
			new Label(container, SWT.NONE);
			Label label1 = new Label(container, SWT.WRAP);
			label1.setText(Msg.getString("StandardNotificationFilterPage.type.text")); //$NON-NLS-1$
			label1.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true,
					false, 1, 1));
		}
		{
			Label label1 = new Label(container, SWT.NONE);
			label1.setText(Msg.getString("StandardNotificationFilterPage.content.label")); //$NON-NLS-1$
			label1.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false,
					false, 1, 1));
		}
		{
			// The field is multi-line but grabs only horizontal space, so it keeps its preferred
			// height and the hint row stays directly below it.
			cMessage = new TextViewer(container, SWT.BORDER | SWT.MULTI);
			cMessage.getControl().setLayoutData(
					new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));
		}
		{
			new Label(container, SWT.NONE);
			Label label1 = new Label(container, SWT.WRAP);
			label1.setText(Msg.getString("StandardNotificationFilterPage.content.text")); //$NON-NLS-1$
			label1.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true,
					false, 1, 1));
		}

		return container;
	}

	@Override
	public SimpleJMXNotificationFilter getValue() {
		// The pages call getValue for this updateModel side effect, so it must come before the
		// base call.
		updateModel();
		return super.getValue();
	}

}
