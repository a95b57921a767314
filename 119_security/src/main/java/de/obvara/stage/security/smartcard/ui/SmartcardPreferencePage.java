/*
 * Preference page with a single checkbox that switches smartcard support on or off. The value is
 * loaded from SmartcardEnvironment when the view is updated, and on commit it is written back and
 * persisted.
 */
package de.obvara.stage.security.smartcard.ui;

import com.rentatix.claptz.common.preferences.swt.CommonPreferencesPage;

import de.obvara.security.smartcard.environment.SmartcardEnvironment;
import de.obvara.swt.viewer.common.BooleanViewer;
import de.obvara.tools.message.IMessageBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

public class SmartcardPreferencePage extends CommonPreferencesPage {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private BooleanViewer cEnabled;

	public SmartcardPreferencePage() {
		super(Msg.getString("SmartcardPreferencePage.Title")); //$NON-NLS-1$
	}

	@Override
	protected void basicUpdateView() {
		super.basicUpdateView();
		cEnabled.setValue(SmartcardEnvironment.get().isEnabled());
	}

	public void createControl(Composite parent) {
		Composite page = createControlScrolledPanel(parent, 2);
		// Created in createControl, so createControl must run before basicUpdateView sets its
		// value.
		cEnabled = new BooleanViewer(page, SWT.NONE);
		cEnabled.getControl().setLayoutData(
				new GridData(SWT.FILL, SWT.NONE, true, false, 2, 1));
		cEnabled.setText(Msg.getString("SmartcardPreferencePage.enabled.label")); //$NON-NLS-1$
	}

	@Override
	protected boolean pageCommit() {
		// The flag is stored only when the inherited commit succeeds.
		if (!super.pageCommit()) {
			return false;
		}
		SmartcardEnvironment.get().setEnabled(cEnabled.booleanValue());
		SmartcardEnvironment.get().preferencesStore();
		return true;
	}
}
