/*
 * A properties page that edits one flag of a smartcard signer pool, the disable-SPE setting,
 * through a checkbox viewer followed by a red explanatory label. basicUpdateView fills the
 * checkbox from the pool, and basicUpdateModel copies it back into the pool. pageCommit calls
 * basicUpdateModel before the superclass commit, so the pool holds the current checkbox value by
 * the time committing proceeds.
 */
package de.obvara.stage.security.device.smartcard.signature.ui;

import com.rentatix.claptz.common.properties.swt.CommonPropertiesPage;

import de.obvara.security.device.pool.smartcard.SmartcardSignerPool;
import de.obvara.swt.viewer.common.BooleanViewer;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.GridLayoutTools;
import de.obvara.tools.validation.IValidationResult;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class SmartcardDigestSignerPoolAdvancedPage extends CommonPropertiesPage<SmartcardSignerPool> {

	final private static IMessageBundle Msg = PACKAGE.Messages;

	private BooleanViewer cDisableSPE;

	public SmartcardDigestSignerPoolAdvancedPage() {
		super(Msg.getString("SmartcardDigestSignerPoolAdvancedPage.title"));
	}

	@Override
	protected IValidationResult basicUpdateModel() {
		IValidationResult result = super.basicUpdateModel();
		// The value is cast to Boolean rather than unboxed, so a null from the nullable viewer
		// reaches the setter without failing at this line.
		getObject().setDisableSPE((Boolean) cDisableSPE.getValue());
		return result;
	}

	protected void basicUpdateView() {
		cDisableSPE.setValue(getObject().getDisableSPE());
	}

	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayoutTools.applyLayout(composite, 1, false);
		setControl(composite);

		cDisableSPE = new BooleanViewer(composite, SWT.NONE);
		cDisableSPE.getControl().setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		cDisableSPE.setText(Msg.getString("SmartcardDigestSignerPoolAdvancedPage.disableSPE.label"));
		cDisableSPE.setNullable(true);
		Label text = GridLayoutTools.createWrappingLabel(composite, SWT.NONE);
		text.setText(Msg.getString("SmartcardDigestSignerPoolAdvancedPage.disableSPE.description"));
		// The description label is drawn in the system red colour, directly below the checkbox in
		// the single-column grid.
		text.setForeground(composite.getDisplay().getSystemColor(SWT.COLOR_RED));

	}

	@Override
	protected boolean pageCommit() {
		// The model is updated first so that the superclass commit works on the pool with the
		// checkbox value applied.
		basicUpdateModel();
		return super.pageCommit();
	}

}
