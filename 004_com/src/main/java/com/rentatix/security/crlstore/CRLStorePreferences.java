/*
 * Preferences page with a single checkbox for the updateCRLs setting. createControl sets the box
 * from CRLStoreEnvironment.isUpdateCRLs, and pageCommit writes its state back before the base
 * commit. getPreferencesSupport points the base page at the same environment instance.
 * createControl therefore has to run before pageCommit, which reads autoUpdateButton.
 */
package com.rentatix.security.crlstore;

import com.rentatix.claptz.common.preferences.swt.CommonPreferencesPage;

import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.preferences.IPreferencesSupport;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class CRLStorePreferences extends CommonPreferencesPage {

	/**
	 * The message bundle for this component
	 */
	private static final IMessageBundle Msg = PACKAGE.Messages;

	public static final String NAME = CRLStorePreferences.class.getName();

	private Button autoUpdateButton;
	private Composite composite;

	public CRLStorePreferences() {
		super(Msg.getString("CRLStorePreferences.title")); //$NON-NLS-1$
	}

	public void createControl(Composite parent) {
		composite = new Composite(parent, SWT.NONE);
		setControl(composite);
		// Two columns with unequal widths. The checkbox occupies only the first cell.
		GridLayout compositeLayout = new GridLayout(2, false);
		SWTTools.configureLayout(compositeLayout, false);
		composite.setLayout(compositeLayout);
		autoUpdateButton = new Button(composite, SWT.CHECK);
		autoUpdateButton.setText(Msg
				.getString("CRLStorePreferences.autoUpdate")); //$NON-NLS-1$
		autoUpdateButton.setSelection(CRLStoreEnvironment.get()
				.isUpdateCRLs());
	}

	@Override
	protected IPreferencesSupport getPreferencesSupport() {
		return CRLStoreEnvironment.get();
	}

	@Override
	protected boolean pageCommit() {
		// Stored under the same key that isUpdateCRLs reads, so the next read sees this value.
		getPreferences().put(CRLStoreEnvironment.PREF_UPDATE_CRLS, autoUpdateButton.getSelection());
		return super.pageCommit();
	}
}
