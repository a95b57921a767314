/*
 * Provides a composite that lets the user pick a signing certificate from the certificate store
 * and enter its password. The pick button hands the chosen certificate to setCertificate. That
 * method records the certificate and shows its subject and issuer in a wrapping label. It then
 * prefills the password field from the secret the security environment holds under the
 * certificate's unique identifier. Callers read the result back through getCertificate and
 * getPassword, and triggerModify calls the registered listeners in the order they were added.
 */
package com.rentatix.security.app.timestamp.ui;

import com.rentatix.security.certstore.CertificateStoreTools;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.environment.SecurityEnvironment;
import de.obvara.tools.crypto.CryptoTools;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.GridLayoutTools;
import de.obvara.tools.yalf.api.ILogger;

import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * A control for choosing a signing certificate and entering its password.
 *
 * Modify listeners can be registered and are notified via
 * {@link #triggerModify(ModifyEvent)}.
 */
public class SignerControl extends Composite {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	private static final ILogger Log = PACKAGE.Log;

	/**
	 * Kept as a list, so a listener added twice is called twice, and one remove call drops only
	 * its first occurrence.
	 */
	private final List<ModifyListener> modifyListeners = new ArrayList<ModifyListener>();

	/**
	 * Null until a certificate is set; while it is null the label text is empty.
	 */
	private IX509PublicKeyCertificate sslClientCert;

	private Label certLabel;

	private Text certPasswordText;

	public SignerControl(Composite parent, int style) {
		super(parent, style);
		init();
	}

	public void addModifyListener(ModifyListener modifyListener) {
		modifyListeners.add(modifyListener);
	}

	/**
	 * A chosen signing certificate.
	 *
	 * @return A chosen signing certificate.
	 */
	public IX509PublicKeyCertificate getCertificate() {
		return sslClientCert;
	}

	/**
	 * Returns the field text as it stands: either the stored secret that setCertificate filled in
	 * or whatever the user typed over it.
	 */
	public String getPassword() {
		return certPasswordText.getText();
	}

	/**
	 * Builds the label from the localized pattern, with the subject label as the first argument
	 * and the issuer label as the second; with no certificate it yields an empty string, so the
	 * label shows nothing.
	 */
	protected String getSslClientCertLabelText() {
		if (sslClientCert == null) {
			return "";
		}
		return Msg.getString(
				"SignerControl.certLabel.text", CertificateTools.getSubjectLabel(sslClientCert), CertificateTools.getIssuerLabel(sslClientCert)); //$NON-NLS-1$
	}

	/**
	 * Lays out two rows in one column. The certificate row takes the extra space, with the
	 * wrapping label filling it and the button held at the top beside it; the password row grows
	 * only in width.
	 */
	protected void init() {
		final Composite composite = this;
		GridLayout gridLayout = new GridLayout(1, false);
		GridLayoutTools.configureLayout(gridLayout, false);
		composite.setLayout(gridLayout);
		{
			final Composite certIDComposite = new Composite(composite, SWT.NONE);
			GridLayout certIDLayout = new GridLayout(2, false);
			GridLayoutTools.configureLayout(certIDLayout, false);
			certIDComposite.setLayout(certIDLayout);
			certIDComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			{
				certLabel = new Label(certIDComposite, SWT.WRAP);
				certLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			}
			{
				Button certButton = new Button(certIDComposite, SWT.NONE);
				certButton.setLayoutData(new GridData(SWT.NONE, SWT.TOP, false, false));
				certButton.setText(Msg.getString("SignerControl.certButton.text")); //$NON-NLS-1$
				certButton.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						// Anything other than a public key certificate, including a null result
						// from the picker, leaves the current certificate and password untouched.
						IX509Certificate cert = CertificateStoreTools.pickCertificate(getShell());
						if (cert instanceof IX509PublicKeyCertificate) {
							setCertificate((IX509PublicKeyCertificate) cert);
						}
					}
				});
			}
		}
		{
			final Composite certIDPasswordComposite = new Composite(composite, SWT.NONE);
			GridLayout certIDPasswordLayout = new GridLayout(2, false);
			GridLayoutTools.configureLayout(certIDPasswordLayout, false);
			certIDPasswordComposite.setLayout(certIDPasswordLayout);
			certIDPasswordComposite.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
			{
				Label passwordLabel = new Label(certIDPasswordComposite, SWT.NONE);
				passwordLabel.setText(Msg.getString("SignerControl.certPasswordLabel.text")); //$NON-NLS-1$
			}
			{
				certPasswordText = new Text(certIDPasswordComposite, SWT.PASSWORD
						| SWT.BORDER);
				certPasswordText.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
			}
		}
	}

	public void removeModifyListener(ModifyListener modifyListener) {
		modifyListeners.remove(modifyListener);
	}

	public void setCertificate(IX509PublicKeyCertificate sslClientCert) {
		this.sslClientCert = sslClientCert;
		// The label is refreshed before the secret lookup, so it already shows the new certificate
		// if that lookup fails.
		certLabel.setText(getSslClientCertLabelText());
		String id = CertificateTools.getUniqueIdentifier(this.sslClientCert);
		Secret password = SecurityEnvironment.get().getSecret(id);
		try {
			// An empty or missing secret yields an empty field instead of keeping the previous
			// certificate's password.
			setPassword((CryptoTools.isEmpty(password)) ? "" : new String(password.getChars())); //$NON-NLS-1$
		} catch (GeneralSecurityException e) {
			Log.warn(e.getMessage(), e);
			setPassword(""); //$NON-NLS-1$
		}
	}

	public void setPassword(String password) {
		certPasswordText.setText(password);
	}

	protected void triggerModify(ModifyEvent event) {
		for (ModifyListener listener : modifyListeners) {
			listener.modifyText(event);
		}
	}

	public boolean validate() {
		return true;
	}

}
