/*
 * Edits the general settings of a CommonServiceContainer: its id, an autostart flag and a session
 * timeout. createControl builds the viewers, basicUpdateView copies the container's values into
 * them, and basicUpdateModel writes them back, so createControl has to run before either update
 * method. pageCommit runs basicUpdateModel before the superclass commit. The id can be changed
 * only while the container is not persistent. The timeout is shown in seconds but stored as an
 * ExpireTimeout in milliseconds.
 */
package com.rentatix.service.common.ui;

import com.rentatix.claptz.common.properties.swt.CommonPropertiesPage;

import de.obvara.service.container.CommonServiceContainer;
import de.obvara.swt.viewer.common.BooleanViewer;
import de.obvara.swt.viewer.common.IValueChangedListener;
import de.obvara.swt.viewer.common.IntegerViewer;
import de.obvara.swt.viewer.common.TextViewer;
import de.obvara.swt.viewer.common.ValueChangedEvent;
import de.obvara.tools.component.ExpirationPredicate;
import de.obvara.tools.component.ExpireTimeout;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.GridLayoutTools;
import de.obvara.tools.validation.IValidationResult;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class ServiceContainerCommonPage extends
		CommonPropertiesPage<CommonServiceContainer> {
	/**
	 * Resolves the page's localized texts by key.
	 */
	private static final IMessageBundle Msg = PACKAGE.Messages;

	private BooleanViewer cAutostart;

	private TextViewer cId;

	/**
	 * Set from the model in basicUpdateView and from the id viewer's change listener.
	 */
	private String oldId;

	private IntegerViewer cSessionTimeout;

	public ServiceContainerCommonPage() {
		super(Msg.getString("ServiceContainerCommonPage.title")); //$NON-NLS-1$
	}

	@Override
	protected IValidationResult basicUpdateModel() {
		IValidationResult result = super.basicUpdateModel();

		// A persistent container keeps its stored id, which matches the disabled id field set up
		// in basicUpdateView.
		if (!getObject().isPersistent()) {
			String id = cId.stringValue();
			getObject().setId(id);
		}
		boolean autostart = cAutostart.booleanValue();
		getObject().setAutoStart(autostart);
		// the viewer shows seconds, the expiration is in milliseconds
		int timeout = cSessionTimeout.intValue();
		// Example: 30 in the viewer becomes ExpireTimeout(30000). The product is computed in int,
		// so an entry above 2147483 wraps around before it reaches the constructor.
		getObject().setSessionExpiration(new ExpireTimeout(timeout * 1000));

		return result;
	}

	@Override
	protected void basicUpdateView() {
		oldId = getObject().getId();
		cId.setValue(oldId);
		cAutostart.setValue(getObject().isAutoStart());
		// A persistent container gets a read-only id field. Otherwise the field takes focus so the
		// user can type the id at once.
		if (getObject().isPersistent()) {
			cId.setEnabled(false);
		} else {
			cId.getControl().setFocus();
		}

		ExpirationPredicate sessionExpiration = getObject()
				.getSessionExpiration();
		// Only an ExpireTimeout can be shown as a number. With any other ExpirationPredicate, the
		// timeout viewer keeps its previous value. Integer division drops the remainder: 90000 ms
		// shows as 90, and 1500 ms shows as 1.
		if (sessionExpiration instanceof ExpireTimeout) {
			cSessionTimeout.setValue((int) (((ExpireTimeout) sessionExpiration)
					.getValue() / 1000));
		}

	}

	@Override
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		setControl(composite);

		// Two columns, with labels on the left and editors on the right.
		GridLayout layout = new GridLayout(2, false);
		GridLayoutTools.configureLayout(layout, false);
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		Label idLabel = new Label(composite, SWT.NONE);
		idLabel
				.setText(Msg
						.getString("ServiceContainerCommonPage.id.label")); //$NON-NLS-1$
		cId = new TextViewer(composite, SWT.BORDER);
		GridLayoutTools.applyHorizontalFill(cId.getControl());
		// Keeps oldId in step with what the user types into the id field.
		cId.addValueChangedListener(new IValueChangedListener() {

			@Override
			public void valueChanged(ValueChangedEvent aEvent) {
				oldId = cId.stringValue();
			}
		});
		cAutostart = new BooleanViewer(composite, SWT.NONE);
		// The autostart checkbox spans both columns and carries its own text instead of a separate
		// label.
		cAutostart.getControl().setLayoutData(
				new GridData(SWT.FILL, SWT.NONE, true, false, 2, 1));
		cAutostart.setText(Msg.getString("ServiceContainerCommonPage.autostart.label")); //$NON-NLS-1$

		Label sessionTimeoutLabel = new Label(composite, SWT.NONE);
		sessionTimeoutLabel
				.setText(Msg
						.getString("ServiceContainerCommonPage.sessionTimeoutLabel.text")); //$NON-NLS-1$
		cSessionTimeout = new IntegerViewer(composite, SWT.BORDER);
		cSessionTimeout.getControl().setLayoutData(
				new GridData(SWT.FILL, SWT.CENTER, true, false));

		// placeholder for the first column
		new Label(composite, SWT.NONE);
		// Sits in the second column, under the timeout field, after the empty placeholder label.
		Label sessionTimeoutCommentLabel = GridLayoutTools
				.createWrappingLabel(composite, SWT.NONE);
		sessionTimeoutCommentLabel
				.setText(Msg
						.getString("ServiceContainerCommonPage.sessionTimeoutCommentLabel.text")); //$NON-NLS-1$
	}

	@Override
	public boolean isDefault() {
		return true;
	}

	@Override
	protected boolean pageCommit() {
		// The model is updated first so the superclass commit sees the viewer values. The
		// validation result of basicUpdateModel is discarded here.
		basicUpdateModel();
		return super.pageCommit();
	}

}
