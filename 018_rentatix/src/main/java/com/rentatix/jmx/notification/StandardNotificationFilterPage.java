/*
 * Edits the type and message criteria of a sink's SimpleJMXNotificationFilter through a
 * StandardNotificationFilterViewer. basicUpdateView gives the viewer the filter, creating one if
 * needed. basicUpdateModel pulls the fields in by calling the viewer's getValue, and pageCommit
 * does this before the base commit.
 */
package com.rentatix.jmx.notification;

import com.rentatix.claptz.common.properties.swt.CommonPropertiesPage;

import de.obvara.tools.jmx.JMXNotificationSink;
import de.obvara.tools.jmx.SimpleJMXNotificationFilter;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.SWTTools;
import de.obvara.tools.validation.IValidationResult;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class StandardNotificationFilterPage extends
		CommonPropertiesPage<JMXNotificationSink> {

	private final static IMessageBundle Msg = PACKAGE.Messages;

	private StandardNotificationFilterViewer cViewer;

	public StandardNotificationFilterPage() {
		super("Filter"); //$NON-NLS-1$
	}

	@Override
	protected IValidationResult basicUpdateModel() {
		IValidationResult result = super.basicUpdateModel();
		// filter is updated via viewer
		cViewer.getValue();
		return result;
	}

	@Override
	protected void basicUpdateView() {
		// A sink without a filter gets a new empty one as soon as the view is filled, even if the
		// user changes nothing. The cast requires any existing filter to be a
		// SimpleJMXNotificationFilter.
		SimpleJMXNotificationFilter filter = (SimpleJMXNotificationFilter) getObject()
				.getNotificationFilter();
		if (filter == null) {
			filter = new SimpleJMXNotificationFilter();
			getObject().setNotificationFilter(filter);
		}
		cViewer.setValue(filter);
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
		cViewer = new StandardNotificationFilterViewer(container, SWT.NONE);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		cViewer.getControl().setLayoutData(gd);
	}

	@Override
	protected boolean pageCommit() {
		// This flushes the type and message fields into the filter before the base commit.
		updateModel();
		return super.pageCommit();
	}
}
