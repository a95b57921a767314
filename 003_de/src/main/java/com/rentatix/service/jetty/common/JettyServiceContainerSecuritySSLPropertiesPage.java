/*
 * Edits the SSL settings of a JettyServiceContainer: whether SSL is used, the key store file and
 * its password, the key password, whether client authentication is needed, and the trust store
 * file and its password. createControl builds the widgets in a two-column grid. basicUpdateView
 * copies the container's values into those widgets, and basicUpdateModel copies them back.
 * pageCommit writes the widget values into the model before handing over to the superclass. Both
 * check boxes re-run updateEnablement so dependent fields switch on and off as the user clicks.
 * createControl must run before either update method, because those methods dereference the viewer
 * fields it assigns.
 */
package com.rentatix.service.jetty.common;

import com.rentatix.claptz.common.properties.swt.CommonPropertiesPage;

import de.obvara.service.jetty.common.JettyServiceContainer;
import de.obvara.swt.viewer.common.BooleanViewer;
import de.obvara.swt.viewer.common.FileSelector;
import de.obvara.swt.viewer.common.IValueChangedListener;
import de.obvara.swt.viewer.common.TextViewer;
import de.obvara.swt.viewer.common.ValueChangedEvent;
import de.obvara.tools.crypto.CryptoTools;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.validation.IValidationResult;

import java.security.GeneralSecurityException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class JettyServiceContainerSecuritySSLPropertiesPage extends
		CommonPropertiesPage<JettyServiceContainer> {

	/**
	 * Switch for SSL; when it is off, updateEnablement disables the key store fields, both key
	 * passwords and the client-auth switch.
	 */
	private BooleanViewer cUseSsl;

	/**
	 * Controls the trust store fields on its own, reading only this box and not cUseSsl.
	 */
	private BooleanViewer cNeedClientAuth;

	/**
	 * An empty filename is stored in the model as null, and a null or empty model name is shown as
	 * an empty field.
	 */
	private FileSelector cKeyStore;

	/**
	 * Its text becomes a char array wrapped by Secret.hideTrimmed before it reaches the model, and
	 * it is turned back into text through CryptoTools when shown.
	 */
	private TextViewer cKeyStorePassword;

	private FileSelector cTrustStore;

	private TextViewer cTrustStorePassword;

	private TextViewer cKeyPassword;

	public JettyServiceContainerSecuritySSLPropertiesPage() {
		super(PACKAGE.Messages
				.getString("JettyServiceContainerSecuritySSLPropertiesPage.title")); //$NON-NLS-1$
	}

	@Override
	protected IValidationResult basicUpdateModel() {
		// The superclass result is returned as is; the field copies below add no validation
		// findings to it.
		IValidationResult result = super.basicUpdateModel();
		JettyServiceContainer object = getObject();
		object.setUseSsl(cUseSsl.booleanValue());
		// Maps an empty selection to null so an unset key store is absent in the model rather than
		// an empty string; for example "" becomes null, while any other name is stored as typed.
		if (StringTools.isEmpty(cKeyStore.getFilename())) {
			object.setKeyStoreName(null);
		} else {
			object.setKeyStoreName(cKeyStore.getFilename());
		}
		// Each password is read as text, split into a char array and wrapped before the setter
		// sees it; the key password and trust store password below follow the same path.
		object.setKeyStorePassword(Secret.hideTrimmed(cKeyStorePassword
				.stringValue().toCharArray()));
		object.setKeyPassword(Secret.hideTrimmed(cKeyPassword.stringValue()
				.toCharArray()));
		object.setNeedClientAuth(cNeedClientAuth.booleanValue());
		if (StringTools.isEmpty(cTrustStore.getFilename())) {
			object.setTrustStoreName(null);
		} else {
			object.setTrustStoreName(cTrustStore.getFilename());
		}
		object.setTrustStorePassword(Secret.hideTrimmed(cTrustStorePassword
				.stringValue().toCharArray()));
		return result;
	}

	@Override
	protected void basicUpdateView() {
		JettyServiceContainer object = getObject();
		cUseSsl.setValue(object.isUseSsl());
		// Null and empty both become "", so the selector is always given a non-null string.
		if (StringTools.isEmpty(object.getKeyStoreName())) {
			cKeyStore.setValue(""); //$NON-NLS-1$
		} else {
			cKeyStore.setValue(object.getKeyStoreName());
		}
		// A GeneralSecurityException while turning the stored secret back into text is caught, and
		// the field then keeps whatever it showed before.
		try {
			cKeyStorePassword.setValue(CryptoTools.getStringNotNull(object
					.getKeyStorePassword()));
		} catch (GeneralSecurityException e) {
		}
		try {
			cKeyPassword.setValue(CryptoTools.getStringNotNull(object
					.getKeyPassword()));
		} catch (GeneralSecurityException e) {
		}
		cNeedClientAuth.setValue(object.isNeedClientAuth());
		if (StringTools.isEmpty(object.getTrustStoreName())) {
			cTrustStore.setValue(""); //$NON-NLS-1$
		} else {
			cTrustStore.setValue(object.getTrustStoreName());
		}
		try {
			cTrustStorePassword.setValue(CryptoTools.getStringNotNull(object
					.getTrustStorePassword()));
		} catch (GeneralSecurityException e) {
		}
		// Runs last so the enabled state matches the switch values just loaded, not the ones shown
		// before.
		updateEnablement();
	}

	@Override
	public void createControl(Composite parent) {
		// Each labelled row is a label in the left column and an editor that grows in the right
		// one, while the two check boxes span both columns.
		final Composite content = createControlScrolledPanel(parent, 2);

		cUseSsl = new BooleanViewer(content, SWT.NONE);
		cUseSsl.getControl().setLayoutData(
				new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		cUseSsl.setText(PACKAGE.Messages
				.getString("JettyServiceContainerSecuritySSLPropertiesPage.useSsl.label")); //$NON-NLS-1$
		// Re-evaluates enablement on every toggle so the SSL fields follow the box at once,
		// without waiting for a model update.
		cUseSsl.addValueChangedListener(new IValueChangedListener() {
			public void valueChanged(ValueChangedEvent event) {
				updateEnablement();
			}
		});

		{
			Label label = new Label(content, SWT.NONE);
			label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER,
					false, false));
			label
					.setText(PACKAGE.Messages
							.getString("JettyServiceContainerSecuritySSLPropertiesPage.keystore.label")); //$NON-NLS-1$
			cKeyStore = new FileSelector(content, SWT.NONE);
			cKeyStore
					.setQueryLoad(true);
			cKeyStore.getControl().setLayoutData(
					new GridData(SWT.FILL, SWT.CENTER, true, false));
		}
		{
			Label label = new Label(content, SWT.NONE);
			label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER,
					false, false));
			label
					.setText(PACKAGE.Messages
							.getString("JettyServiceContainerSecuritySSLPropertiesPage.keystorePassword.label")); //$NON-NLS-1$
			// SWT.PASSWORD masks the typed characters; the key password and trust store password
			// fields use the same style.
			cKeyStorePassword = new TextViewer(content,
					SWT.PASSWORD | SWT.BORDER);
			cKeyStorePassword.getControl().setLayoutData(
					new GridData(SWT.FILL, SWT.CENTER, true, false));
		}

		{
			Label label = new Label(content, SWT.NONE);
			label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER,
					false, false));
			label
					.setText(PACKAGE.Messages
							.getString("JettyServiceContainerSecuritySSLPropertiesPage.keyPassword.label")); //$NON-NLS-1$
			cKeyPassword = new TextViewer(content, SWT.PASSWORD | SWT.BORDER);
			cKeyPassword.getControl().setLayoutData(
					new GridData(SWT.FILL, SWT.CENTER, true, false));
		}

		cNeedClientAuth = new BooleanViewer(content, SWT.NONE);
		cNeedClientAuth.getControl().setLayoutData(
				new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		cNeedClientAuth
				.setText(PACKAGE.Messages
						.getString("JettyServiceContainerSecuritySSLPropertiesPage.needClientAuth.label")); //$NON-NLS-1$
		// Needed because the trust store fields take their enabled state from this box.
		cNeedClientAuth.addValueChangedListener(new IValueChangedListener() {
			public void valueChanged(ValueChangedEvent event) {
				updateEnablement();
			}
		});
		{
			Label label = new Label(content, SWT.NONE);
			label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER,
					false, false));
			label
					.setText(PACKAGE.Messages
							.getString("JettyServiceContainerSecuritySSLPropertiesPage.truststore.label")); //$NON-NLS-1$
			cTrustStore = new FileSelector(content, SWT.NONE);
			cTrustStore
					.setQueryLoad(true);
			cTrustStore.getControl().setLayoutData(
					new GridData(SWT.FILL, SWT.CENTER, true, false));
		}
		{
			Label label = new Label(content, SWT.NONE);
			label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER,
					false, false));
			label
					.setText(PACKAGE.Messages
							.getString("JettyServiceContainerSecuritySSLPropertiesPage.truststorePassword.label")); //$NON-NLS-1$
			cTrustStorePassword = new TextViewer(content, SWT.PASSWORD
					| SWT.BORDER);
			cTrustStorePassword.getControl().setLayoutData(
					new GridData(SWT.FILL, SWT.CENTER, true, false));
		}
	}

	@Override
	protected boolean pageCommit() {
		// Pushes the widget values into the container first, so the superclass commit acts on what
		// the user entered.
		basicUpdateModel();
		return super.pageCommit();
	}

	/**
	 * For example, with SSL off and client auth on, the key store fields and the client-auth box
	 * are disabled while the trust store fields stay enabled, since those read only
	 * cNeedClientAuth.
	 */
	protected void updateEnablement() {
		boolean useSsl = cUseSsl.booleanValue();
		cKeyStore.setEnabled(useSsl);
		cKeyStorePassword.setEnabled(useSsl);
		cKeyPassword.setEnabled(useSsl);
		cNeedClientAuth.setEnabled(useSsl);
		boolean needClientAuth = cNeedClientAuth.booleanValue();
		cTrustStore.setEnabled(needClientAuth);
		cTrustStorePassword.setEnabled(needClientAuth);
	}
	

}
