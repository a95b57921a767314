/*
 * Edits a pool's id and autostart flag in a properties dialog. createControl builds a two-column
 * form. basicUpdateView copies the pool's values into the fields, and basicUpdateModel writes them
 * back. pageCommit runs that write before the inherited commit. The id can change only while the
 * pool is not yet persistent: the field is disabled for stored pools, and the model update skips
 * setId for them.
 */
package de.obvara.stage.security.device.pool.signature.ui;

import com.rentatix.claptz.common.properties.swt.CommonPropertiesPage;

import de.obvara.security.device.pool.impl.CommonPool;
import de.obvara.swt.viewer.common.BooleanViewer;
import de.obvara.swt.viewer.common.IValueChangedListener;
import de.obvara.swt.viewer.common.TextViewer;
import de.obvara.swt.viewer.common.ValueChangedEvent;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.SWTTools;
import de.obvara.tools.validation.IValidationResult;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class DigestSignerPoolCommonPage extends CommonPropertiesPage {

	private final static IMessageBundle Msg = PACKAGE.Messages;

	private BooleanViewer cAutostart;

	private TextViewer cId;

	private String oldId;

	/**
	 * The constructor
	 * 
	 */
	public DigestSignerPoolCommonPage() {
		super(Msg.getString("DigestSignerPoolCommonPage.title")); //$NON-NLS-1$
	}

	@Override
	protected IValidationResult basicUpdateModel() {
		IValidationResult result = super.basicUpdateModel();
		if (!myObject().isPersistent()) {
			String id = cId.stringValue();
			myObject().setId(id);
		}
		boolean booleanValue = cAutostart.booleanValue();
		myObject().setAutoStart(booleanValue);
		return result;
	}

	@Override
	protected void basicUpdateView() {
		oldId = myObject().getId();
		cId.setValue(oldId);
		cAutostart.setValue(myObject().isAutoStart());
		// A stored pool keeps its id, so the field is locked. A new pool instead gets focus on the
		// id field so its id can be typed at once.
		if (myObject().isPersistent()) {
			cId.setEnabled(false);
		} else {
			cId.getControl().setFocus();
		}
	}

	@Override
	public void createControl(Composite parent) {
		Composite client = new Composite(parent, SWT.NONE);
		setControl(client);

		GridLayout layout = new GridLayout(2, false);
		SWTTools.configureLayout(layout, false);
		client.setLayout(layout);

		GridData gd = new GridData(GridData.FILL_BOTH);
		// A width hint of 500 pixels gives the dialog a starting width, and FILL_BOTH lets it grow
		// with the parent.
		gd.widthHint = 500;
		client.setLayoutData(gd);

		Label l;

		l = new Label(client, SWT.NONE);
		l.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		l.setText(Msg.getString("DigestSignerPoolCommonPage.id.label")); //$NON-NLS-1$
		cId = new TextViewer(client, SWT.BORDER);
		GridData layoutData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		cId.getControl().setLayoutData(layoutData);
		cId.getControl().setFocus();
		cId.addValueChangedListener(new IValueChangedListener() {
			@Override
			public void valueChanged(ValueChangedEvent e) {
				oldId = cId.stringValue();
			}
		});

		l = new Label(client, SWT.NONE);
		l.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		l.setText(Msg.getString("DigestSignerPoolCommonPage.autostart.label")); //$NON-NLS-1$
		cAutostart = new BooleanViewer(client, SWT.NONE);
		cAutostart.getControl().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
	}

	/**
	 * Narrows the untyped page object to CommonPool. If the page is opened on any other object,
	 * this cast throws ClassCastException.
	 */
	protected CommonPool myObject() {
		return (CommonPool) getObject();
	}

	@Override
	protected boolean pageCommit() {
		// Copies the field values into the pool so the inherited commit sees them; the validation
		// result of that update is not looked at here.
		basicUpdateModel();
		return super.pageCommit();
	}

}
