/*
 * Shows a chosen certificate as a read-only description, with a browse button that opens a library
 * selection dialog and a password field beneath it. The static helpers connect the control to the
 * SecurityEnvironment secrets. They can store the typed password under the certificate's unique
 * identifier, or turn the selection into a serialized issuer-and-serial selector. In the other
 * direction they resolve such a selector against the active CertificateProvider and restore the
 * stored password. setCertificate decides which widgets are enabled, and the keysOnly flag both
 * hides the password row and narrows the dialog's filter.
 */
package com.rentatix.security.certstore;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.filter.CertificateFilterTools;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.filter.standard.X509CertificateSelector;
import de.obvara.security.certificate.filter.standard.X509CertificateSelectorSerializer;
import de.obvara.security.certificate.provider.CertificateProvider;
import de.obvara.security.certificate.provider.CertificateProviderTools;
import de.obvara.security.environment.SecurityEnvironment;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.exception.UnreachableCodeError;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.swt.GridLayoutTools;

import java.io.IOException;
import java.security.GeneralSecurityException;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.SameShellProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class CertificateSelectorFromLibControl extends Composite {

	/**
	 * Answer the certificate previously selected by the user in the certificate
	 * control and store the entered password for it.
	 * 
	 * @param control
	 *            The control holding the information
	 * @return The selected certificate
	 */
	public static IX509PublicKeyCertificate getCertificateAndStorePassword(
			CertificateSelectorFromLibControl control) {
		// With no certificate chosen nothing is stored and null is returned, so callers must
		// handle an empty selection.
		IX509PublicKeyCertificate certificate = control.getCertificate();
		if (certificate == null) {
			return null;
		}
		// The secret is keyed by the certificate's unique identifier, the same key
		// setCertificateAndPassword reads back, so both directions find the same entry.
		String id = CertificateTools.getUniqueIdentifier(certificate);
		SecurityEnvironment.get().setSecret(id, control.getPassword(), true);
		return certificate;
	}

	/**
	 * Stores the password as a side effect, then builds a selector from issuer and serial number
	 * only; the string returned is the format setCertificateSelectorAndPassword parses back.
	 */
	public static String getCertificateSelectorAndStorePassword(
			CertificateSelectorFromLibControl control) {
		IX509PublicKeyCertificate certificate = getCertificateAndStorePassword(control);
		if (certificate == null) {
			return null;
		}
		X509CertificateSelector selector = new X509CertificateSelector();
		selector.setIssuer(certificate.getIssuerX500Principal());
		selector.setSerialNumber(certificate.getSerialNumber());
		X509CertificateSelectorSerializer serializer = new X509CertificateSelectorSerializer();
		try {
			return serializer.serialize(selector);
		} catch (IOException e) {
			// The IOException is treated as impossible here and surfaces as an
			// UnreachableCodeError rather than a checked failure.
			throw new UnreachableCodeError();
		}
	}

	/**
	 * Configure the given control with a certificate and retrieve a password
	 * giving access to the certified key pair, if any password has been set.
	 */
	public static void setCertificateAndPassword(
			CertificateSelectorFromLibControl control,
			IX509PublicKeyCertificate certificate) {
		// The certificate is set first so that, for a non-null certificate, the password field is
		// already enabled when the stored secret is written into it.
		control.setCertificate(certificate);
		String id = CertificateTools.getUniqueIdentifier(certificate);
		control.setPassword(SecurityEnvironment.get().getSecret(id));
	}

	/**
	 * Set the selector for the certificate and do a lookup in the (active)
	 * certificate library.
	 * <p>
	 * The lookup result is set as the active certificate for the control. If
	 * the filter can not be created, the state of the control is not changed.
	 * 
	 * @param serializedFilterString
	 *            A serialized filter in the format that
	 *            {@link X509CertificateSelectorSerializer} produces and
	 *            expects.
	 */
	public static void setCertificateSelectorAndPassword(
			CertificateSelectorFromLibControl control,
			String serializedFilterString) {
		// A filter that cannot be created is logged at the catch below and leaves the control as
		// it was; the lookup result is cast to a public-key certificate before being applied.
		try {
			IX509CertificateFilter filter = CertificateFilterTools
					.createCertificateFilter(serializedFilterString);
			IX509Certificate certificate = CertificateProviderTools
					.lookupCertificate(CertificateProvider.get(), filter);
			setCertificateAndPassword(control,
					(IX509PublicKeyCertificate) certificate);
		} catch (ObjectCreationException e) {
			PACKAGE.Log.warn(e.getMessage(), e);
		}
	}

	private Text certificateText;
	private Button browseButton;
	/**
	 * The certificate currently shown; null means none chosen, which keeps the description and
	 * password widgets disabled.
	 */
	private IX509PublicKeyCertificate certificate;
	private Label passwordLabel;
	private Text passwordText;
	/**
	 * Refreshed by the password field's modify listener, so it holds whatever was last typed or
	 * set into the field.
	 */
	private Secret password;
	/**
	 * When null, the browse dialog keeps its own default library from the
	 * CertificateStoreEnvironment.
	 */
	private IMutableCertificateContainerNode certificateLibrary;
	/**
	 * hideEmpty starts true and keysOnly false; both are copied into a fresh filter configuration
	 * each time the browse dialog opens.
	 */
	private boolean hideEmpty = true;
	private boolean keysOnly;

	private Composite passwordComposite;

	public CertificateSelectorFromLibControl(Composite parent, int style) {
		super(parent, style);
		// A single-column layout stacks the certificate row above the password row.
		GridLayoutTools.applyLayout(this, 1, false);
		createCertificateComposite();
		createPasswordComposite();

		// Runs after both composites exist because setCertificate touches their widgets; it starts
		// the control in the disabled, no-certificate state.
		setCertificate(null);
	}

	protected void createCertificateComposite() {
		Composite composite = new Composite(this, SWT.NONE);
		GridLayoutTools.applyLayout(composite, 2, false);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		certificateText = new Text(composite, SWT.WRAP | SWT.MULTI
				| SWT.READ_ONLY);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		// Reserves room for four text lines, so the wrapped description does not resize the layout
		// as it changes.
		gd.heightHint = certificateText.getLineHeight() * 4;
		certificateText.setLayoutData(gd);
		browseButton = new Button(composite, SWT.NONE);
		browseButton.setLayoutData(new GridData(SWT.NONE, SWT.BEGINNING, false,
				false));
		browseButton.setText(PACKAGE.Messages
				.getString("CertificateSelectorFromLibControl.browseButton.text")); //$NON-NLS-1$
		// Each click builds a new dialog from the current library and filter flags; only OK
		// applies its certificate together with its stored password, and cancelling leaves the
		// control untouched.
		browseButton.addSelectionListener(SelectionListener
				.widgetSelectedAdapter(e -> {
					final CertificateSelectorFromLibDialog dialog = new CertificateSelectorFromLibDialog(
							new SameShellProvider(this));
					if (certificateLibrary != null) {
						dialog.setCertificateLibrary(certificateLibrary);
					}
					final CertificateLibraryControl.FilterConfiguration filterConfiguration = new CertificateLibraryControl.FilterConfiguration();
					filterConfiguration.setHideEmpty(hideEmpty);
					filterConfiguration.setKeysOnly(keysOnly);
					dialog.setFilterConfiguration(filterConfiguration);
					if (dialog.open() == IDialogConstants.OK_ID) {
						CertificateSelectorFromLibControl.setCertificateAndPassword(
								CertificateSelectorFromLibControl.this,
								dialog.getCertificate());
					}
				}));
	}

	protected void createPasswordComposite() {
		passwordComposite = new Composite(this, SWT.NONE);
		GridLayoutTools.applyLayout(passwordComposite, 2, false);
		passwordComposite.setLayoutData(new GridData(SWT.FILL, SWT.NONE,
				true, false));
		passwordLabel = new Label(passwordComposite, SWT.NONE);
		passwordLabel
				.setText(PACKAGE.Messages
						.getString("CertificateSelectorFromLibControl.passwordLabel.text")); //$NON-NLS-1$
		passwordText = new Text(passwordComposite, SWT.BORDER
				| SWT.PASSWORD);
		passwordText.addModifyListener(e -> {
			// Every edit replaces the held Secret with one built from the whole current field
			// text.
			password = Secret.hide(passwordText.getText().toCharArray());
		});
		passwordText.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true,
				false));

	}

	public IX509PublicKeyCertificate getCertificate() {
		return certificate;
	}

	public Secret getPassword() {
		return password;
	}

	/**
	 * A null certificate disables the fields and clears the password text; a non-null one enables
	 * them but leaves the password text for the caller to set.
	 */
	public void setCertificate(IX509PublicKeyCertificate certificate) {
		this.certificate = certificate;
		if (certificate == null) {
			certificateText.setEnabled(false);
			certificateText
					.setText(PACKAGE.Messages
							.getString("CertificateSelectorFromLibControl.certificateText.textNoCertificate")); //$NON-NLS-1$
			passwordLabel.setEnabled(false);
			passwordText.setEnabled(false);
			passwordText.setText(""); //$NON-NLS-1$
		} else {
			certificateText.setEnabled(true);
			certificateText
					.setText(PACKAGE.Messages
							.getString(
									"CertificateSelectorFromLibControl.certificateText.text", //$NON-NLS-1$
									CertificateTools
											.getSubjectLabel(certificate),
									CertificateTools.getIssuerLabel(certificate)));
			passwordLabel.setEnabled(true);
			passwordText.setEnabled(true);
		}
	}

	public void setCertificateLibrary(
			IMutableCertificateContainerNode certificateLibrary) {
		this.certificateLibrary = certificateLibrary;
	}

	/**
	 * The browse button follows the flag alone, while the description and password widgets also
	 * require a certificate, so disabling then enabling with no certificate keeps them greyed.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		certificateText.setEnabled((enabled && (certificate != null)));
		browseButton.setEnabled(enabled);
		passwordLabel.setEnabled((enabled && (certificate != null)));
		passwordText.setEnabled((enabled && (certificate != null)));
	}

	public void setHideEmpty(boolean hideEmpty) {
		this.hideEmpty = hideEmpty;
	}

	public void setKeysOnly(boolean keysOnly) {
		this.keysOnly = keysOnly;
		// With keysOnly false the password row is hidden, because only certificates with keys need
		// a password.
		passwordComposite.setVisible(keysOnly);
	}

	public void setPassword(Secret password) {
		// A null or empty secret clears the field; otherwise the secret is revealed into it, and
		// if that fails the failure is logged and the field keeps its previous text.
		if (password != null && !password.isEmpty()) {
			try {
				passwordText.setText(password.getString());
			} catch (GeneralSecurityException e) {
				PACKAGE.Log.warn(e.getMessage(), e);
			}
		} else {
			passwordText.setText(""); //$NON-NLS-1$
		}
	}

}
