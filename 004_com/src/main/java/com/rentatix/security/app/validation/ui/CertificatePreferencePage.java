/*
 * Shows one checkbox that mirrors the preload-certificates flag held by ValidationEnvironment.
 * createControl builds the panel and the checkbox, then calls initializeValues, which copies the
 * current flag into the checkbox. pageCommit writes the checkbox state back to
 * ValidationEnvironment and returns true. The page's preferences support is the factory registered
 * under StandardCertificateValidatorFactory.ID.
 */
package com.rentatix.security.app.validation.ui;

import com.rentatix.claptz.common.preferences.swt.CommonPreferencesPage;
import com.rentatix.security.app.validation.ValidationEnvironment;
import com.rentatix.security.app.validation.standard.StandardCertificateValidatorFactory;

import de.obvara.tools.factory.Outlet;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.preferences.IPreferencesSupport;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * Preferences related to certificates.
 * 
 */
public class CertificatePreferencePage extends CommonPreferencesPage {

	static final private IMessageBundle Msg = PACKAGE.Messages;

	private Button preloadCertificatesButton;
	private Composite composite;

	public CertificatePreferencePage() {
		super(Msg.getString("CertificatePreferencePage.title")); //$NON-NLS-1$
	}

	@Override
	public void createControl(Composite parent) {
		composite = new Composite(parent, SWT.NONE);
		setControl(composite);
		GridLayout layout = new GridLayout(1, false);
		SWTTools.configureLayout(layout, false);
		composite.setLayout(layout);

		preloadCertificatesButton = new Button(composite, SWT.CHECK);
		preloadCertificatesButton.setText(Msg
				.getString("CertificatePreferencePage.labelPreloadCertificates")); //$NON-NLS-1$
		// Must run after the button is created, because initializeValues dereferences
		// preloadCertificatesButton.
		initializeValues();
	}

	@Override
	protected IPreferencesSupport getPreferencesSupport() {
		// The factory found under this ID is cast to StandardCertificateValidatorFactory, so a
		// factory of another type registered under that ID would throw ClassCastException here.
		return (StandardCertificateValidatorFactory) Outlet
				.get().lookupFactory(StandardCertificateValidatorFactory.ID);
	}

	protected void initializeValues() {
		preloadCertificatesButton.setSelection(ValidationEnvironment.get()
				.isPreloadCertificates());
	}

	@Override
	protected boolean pageCommit() {
		// Writes the flag straight to ValidationEnvironment, the same place initializeValues reads
		// it from, so reopening the page shows the committed value.
		ValidationEnvironment.get().setPreloadCertificates(
				preloadCertificatesButton.getSelection());
		return true;
	}

}
