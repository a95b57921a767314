/*
 * Wizard page that asks for the password of the private key behind the certificate named in the
 * wizard arguments, and records how that password should be kept.
 * getSelectedCertificateAndLoadPassword is the shared entry point for isHidden, isPasswordValid,
 * update and performFinish: it resolves the certificate and, when the certificate changes, pulls
 * any stored secret and caching mode from SecurityEnvironment. The caching mode passes through the
 * wizard factory's preferences under "storePassword" as "false", "session" or "application". The
 * checkboxes write it, update reads it back into them, and performFinish turns it into setSecret
 * or clearSecret. pageCommit copies the typed text into the arguments under the password argument
 * name.
 */
package com.rentatix.security.device.keystore.common;

import com.rentatix.security.common.AbstractSecurityWizardPage;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.provider.CertificateProviderTools;
import de.obvara.security.certificate.provider.standard.IdCertificateProvider;
import de.obvara.security.environment.SecurityEnvironment;
import de.obvara.security.privatekey.PrivateKeyPasswordVerifier;
import de.obvara.security.privatekey.PrivateKeyTools;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.preferences.IPreferencesSupport;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.swt.GridLayoutTools;
import de.obvara.tools.swt.SWTTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class KeyPasswordPage extends AbstractSecurityWizardPage {

	/**
	 * Preference key holding the caching mode; every reader here falls back to "false" when it is
	 * absent, and every writer stores one of the three constants below.
	 */
	private static final String C_PREF_STOREPASSWORD = "storePassword"; //$NON-NLS-1$

	private static final String C_PREF_STOREPASSWORD_FALSE = "false"; //$NON-NLS-1$

	private static final String C_PREF_STOREPASSWORD_SESSION = "session"; //$NON-NLS-1$

	private static final String C_PREF_STOREPASSWORD_APP = "application"; //$NON-NLS-1$

	public static final String ID = KeyPasswordPage.class.getName();

	private static final String IMAGE_NAME = "icons/key"; //$NON-NLS-1$

	private static final ILogger Log = PACKAGE.Log;

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Session caching checkbox; like storePassword it is created only if allowPasswordStorage is
	 * true when the footer is built, so that flag must be set before then and left alone, since
	 * update and updateCachePasswords read both buttons whenever it is true.
	 */
	private Button cachePassword;
	private String certificateArgName;

	/**
	 * Shared by both checkboxes and registered before the exclusion listeners, so each click first
	 * writes the preference from the current pair of boxes.
	 */
	private final SelectionListener listenCachePasswordSelection = new SelectionAdapter() {
		@Override
		public void widgetSelected(SelectionEvent e) {
			onCachePasswordSelected(e);
		}
	};

	private String passwordArgName;

	private Text passwordText;

	/**
	 * Last certificate resolved; null means none is known yet, which also makes the next lookup
	 * read the password from the wizard arguments.
	 */
	private IX509PublicKeyCertificate signerCert;

	/**
	 * Current password for signerCert, replaced on every edit of the text field, by
	 * updateFromCertificate and by the argument lookup.
	 */
	private Secret signerPassword;

	private Button storePassword;

	private Label subjectLabel;

	private boolean allowPasswordStorage = true;

	public KeyPasswordPage() {
		super(ID);
		setTitle(Msg.getString("KeyPasswordPage.Title")); //$NON-NLS-1$
		setDescription(Msg.getString("KeyPasswordPage.Description")); //$NON-NLS-1$
		setImageDescriptor(createImageDescriptor(IMAGE_NAME));
		setMayBeSkipped(true);
	}

	/**
	 * Going back discards this page's state through pageCancel and always allows the move.
	 */
	protected boolean backPressed() {
		pageCancel();
		return true;
	}

	/**
	 * Any failure, including an entry that is not a public key certificate and so fails the cast,
	 * is logged at WARN and reported as no selection.
	 */
	protected IX509PublicKeyCertificate basicGetSelectedCertificate() {
		try {
			return (IX509PublicKeyCertificate) CertificateProviderTools
					.getCertificate(getArgs(), getCertificateArgName(),
							IdCertificateProvider.get());
		} catch (Exception e) {
			Log.log(Level.WARN, e.getMessage(), new Object[] { e });
			return null;
		}
	}

	@Override
	protected Composite createControlBodyScrolled(Composite parent) {
		Composite bodyComposite = new Composite(parent, SWT.NONE);
		// Two equal-width columns: labels on the left, subject and password field on the right.
		GridLayoutTools.applyLayout(bodyComposite, 2, true);
		Label l = new Label(bodyComposite, SWT.NONE);
		l.setText(Msg.getString("KeyPasswordPage.PwDescLabel")); //$NON-NLS-1$
		l.setLayoutData(new GridData(SWT.BEGINNING, SWT.NONE, false,
				false));
		subjectLabel = new Label(bodyComposite, SWT.WRAP);
		GridData gridData = new GridData(SWT.FILL, SWT.NONE,
				true, false);
		subjectLabel.setLayoutData(gridData);
		l = new Label(bodyComposite, SWT.NONE);
		l.setText(Msg.getString("KeyPasswordPage.LabelPassword")); //$NON-NLS-1$
		l.setLayoutData(new GridData(SWT.BEGINNING, SWT.NONE, false,
				false));
		passwordText = new Text(bodyComposite, SWT.PASSWORD | SWT.SINGLE
				| SWT.LEFT | SWT.BORDER);
		GridData gridData2 = new GridData(SWT.FILL, SWT.NONE,
				true, true);
		passwordText.setLayoutData(gridData2);
		// Keeps signerPassword in step with the field on each change, including changes made by
		// update through setText.
		passwordText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent event) {
				signerPassword = Secret.hideTrimmed(passwordText.getText()
						.toCharArray());
			}
		});
		return bodyComposite;
	}

	protected void createControlFooterContent(Composite parent) {
		if (isAllowPasswordStorage()) {
			cachePassword = new Button(parent, SWT.CHECK);
			cachePassword.setLayoutData(new GridData(SWT.LEFT, SWT.TOP,
					false, false));
			String text = Msg.getString("KeyPasswordPage.CachePasswordLabel"); //$NON-NLS-1$
			cachePassword.setText(text);
			cachePassword.addSelectionListener(listenCachePasswordSelection);
			storePassword = new Button(parent, SWT.CHECK);
			storePassword.setLayoutData(new GridData(SWT.LEFT, SWT.TOP,
					false, false));
			text = Msg.getString("KeyPasswordPage.StorePasswordLabel"); //$NON-NLS-1$
			storePassword.setText(text);
			storePassword.addSelectionListener(listenCachePasswordSelection);
			// session caching and persistent storage exclude each other
			cachePassword.addSelectionListener(new SelectionListener() {
				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
				}

				@Override
				public void widgetSelected(SelectionEvent e) {
					if (cachePassword.getSelection()
							&& storePassword.getSelection()) {
						storePassword.setSelection(false);
						updateCachePasswords();
					}
				}
			});
			// Example: session caching is checked and the user ticks store; the shared listener
			// first writes "session" because cache wins, then this listener clears cache and
			// rewrites "application".
			storePassword.addSelectionListener(new SelectionListener() {
				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
				}

				@Override
				public void widgetSelected(SelectionEvent e) {
					if (storePassword.getSelection()
							&& cachePassword.getSelection()) {
						cachePassword.setSelection(false);
						updateCachePasswords();
					}
				}
			});
		}
	}

	public String getCertificateArgName() {
		return certificateArgName;
	}

	public String getPasswordArgName() {
		return passwordArgName;
	}

	protected IX509PublicKeyCertificate getSelectedCertificateAndLoadPassword() {
		IX509PublicKeyCertificate cert = basicGetSelectedCertificate();
		// Captured before the assignment below, so it is true only if no certificate was known
		// when the call began: the argument password is read on the first resolution and on every
		// call while none resolves, but not when switching between certificates.
		boolean certChange = signerCert == null;
		// Reference comparison: a different object for the same certificate still counts as a
		// change and reloads from SecurityEnvironment.
		if (cert != signerCert) {
			signerCert = cert;
			updateFromCertificate(signerCert);
		}
		if (certChange) {
			try {
				// Runs after updateFromCertificate, so the argument lookup has the last word on
				// signerPassword; the current value is passed as the third argument.
				signerPassword = ArgTools.getSecretHide(getWizard().getArgs(),
						getPasswordArgName(), signerPassword);
			} catch (IllegalArgumentException e) {
				Log.warn(
						Msg.getString("KeyPasswordPage.ErrorConvertingPassword"), //$NON-NLS-1$
						new Object[] {});
			}
		}
		return signerCert;
	}

	public String getSkipPageLabel() {
		return Msg.getString("KeyPasswordPage.SkipPageLabel"); //$NON-NLS-1$
	}

	public boolean isAllowPasswordStorage() {
		return allowPasswordStorage;
	}

	@Override
	public boolean isHidden() {
		// The base rule is consulted only when a certificate resolves and its private key is
		// password protected; otherwise the page stays hidden.
		IX509PublicKeyCertificate cert = getSelectedCertificateAndLoadPassword();
		if (cert == null) {
			return true;
		}
		if (!PrivateKeyTools.isPrivateKeyPasswordProtected(cert)) {
			// we have a certificate that is not password protected
			return true;
		}
		return super.isHidden();
	}

	protected boolean isPasswordValid() {
		try {
			IX509PublicKeyCertificate cert = getSelectedCertificateAndLoadPassword();
			if (cert == null) {
				return false;
			}
			PrivateKeyPasswordVerifier verifier = new PrivateKeyPasswordVerifier(
					cert);
			// Clears any earlier error before checking; exceptions from building the verifier or
			// checking the password become the page error and count as invalid.
			setErrorMessage(null);
			return verifier.isValid(signerPassword);
		} catch (Exception e) {
			setErrorMessage(e.getLocalizedMessage());
			return false;
		}
	}

	@Override
	public boolean isSkipPage() {
		// Skipping is offered only when the known password already verifies and storage is
		// allowed; otherwise the user has to see the page.
		if (isPasswordValid() && isAllowPasswordStorage()) {
			return super.isSkipPage();
		}
		return false;
	}

	protected void onCachePasswordSelected(SelectionEvent e) {
		updateCachePasswords();
	}

	@Override
	protected boolean pageCommit() {
		if (!super.pageCommit()) {
			return false;
		}
		// The raw field text goes into the arguments, not the hidden signerPassword; an empty
		// field stores null rather than an empty string.
		String passwordTemp = passwordText.getText();
		if (StringTools.isEmpty(passwordTemp)) {
			getArgs().put(getPasswordArgName(), null);
		} else {
			getArgs().put(getPasswordArgName(), passwordTemp);
		}
		return true;
	}

	@Override
	protected void pageVisible() {
		super.pageVisible();
		update();
		// update runs first so the field already shows the loaded password when it takes focus.
		passwordText.forceFocus();
		passwordText.setFocus();
	}

	@Override
	protected boolean performFinish() {
		// The preference as left by the checkboxes decides how SecurityEnvironment keeps the
		// password under this certificate's unique identifier: "session" calls setSecret with
		// false, "application" with true, and any other value clears it.
		IX509PublicKeyCertificate cert = getSelectedCertificateAndLoadPassword();
		IPreferencesSupport preferenceSupport = (IPreferencesSupport) getWizard()
				.getFactory();
		String cachePasswordSettings = preferenceSupport.getPreferences().get(
				C_PREF_STOREPASSWORD, C_PREF_STOREPASSWORD_FALSE);
		String uid = CertificateTools.getUniqueIdentifier(cert);
		if (C_PREF_STOREPASSWORD_SESSION.equals(cachePasswordSettings)) {
			SecurityEnvironment.get().setSecret(uid, signerPassword, false);
		} else if (C_PREF_STOREPASSWORD_APP.equals(cachePasswordSettings)) {
			SecurityEnvironment.get().setSecret(uid, signerPassword, true);
		} else {
			SecurityEnvironment.get().clearSecret(uid);
		}
		return super.performFinish();
	}

	public void setAllowPasswordStorage(boolean allowPasswordStorage) {
		this.allowPasswordStorage = allowPasswordStorage;
	}

	public void setCertificateArgName(String certificateArgName) {
		this.certificateArgName = certificateArgName;
	}

	public void setPasswordArgName(String passwordArgName) {
		this.passwordArgName = passwordArgName;
	}

	@Override
	protected void update() {
		super.update();
		IX509PublicKeyCertificate cert = getSelectedCertificateAndLoadPassword();
		if (cert != null) {
			String subject = CertificateTools.getSubjectLabel(cert);
			subjectLabel.setText(subject);
		}
		// Both boxes are reset, then set from the preference that updateFromCertificate may just
		// have written; this fires no selection events, so updateCachePasswords at the end writes
		// the shown state back. Without storage permission the field is emptied and the preference
		// becomes "false".
		if (isAllowPasswordStorage()) {
			cachePassword.setSelection(false);
			storePassword.setSelection(false);
			SWTTools.setText(passwordText, signerPassword);
			String cachePasswordSettings = ((IPreferencesSupport) getWizard()
					.getFactory()).getPreferences().get(C_PREF_STOREPASSWORD,
					C_PREF_STOREPASSWORD_FALSE);
			if (C_PREF_STOREPASSWORD_SESSION.equals(cachePasswordSettings)) {
				cachePassword.setSelection(true);
				storePassword.setSelection(false);
			} else if (C_PREF_STOREPASSWORD_APP.equals(cachePasswordSettings)) {
				cachePassword.setSelection(false);
				storePassword.setSelection(true);
			}
		} else {
			passwordText.setText("");
		}
		updateCachePasswords();
	}

	/**
	 * Maps the boxes to the preference: cache checked gives "session" even if store is also
	 * checked, store alone gives "application", and neither box or no storage permission gives
	 * "false".
	 */
	protected void updateCachePasswords() {
		boolean nowCachePwd = false;
		boolean nowStorePwd = false;
		if (isAllowPasswordStorage()) {
			nowCachePwd = cachePassword.getSelection();
			nowStorePwd = storePassword.getSelection();
		}
		IPreferencesSupport preferenceSupport = (IPreferencesSupport) getWizard()
				.getFactory();
		String value = C_PREF_STOREPASSWORD_FALSE;
		if (nowCachePwd) {
			value = C_PREF_STOREPASSWORD_SESSION;
		} else if (nowStorePwd) {
			value = C_PREF_STOREPASSWORD_APP;
		}
		preferenceSupport.getPreferences().put(C_PREF_STOREPASSWORD, value);
	}

	/**
	 * Clears the password, then loads the stored secret for the certificate's unique identifier
	 * and derives the mode; a session cache wins over a persistent one, and no certificate or no
	 * cache yields "false". The result is written to the preference so update can show it on the
	 * checkboxes.
	 */
	protected void updateFromCertificate(IX509PublicKeyCertificate cert) {
		signerPassword = null;
		String cachePasswordSettings = C_PREF_STOREPASSWORD_FALSE;
		if (cert != null) {
			String uid = CertificateTools.getUniqueIdentifier(cert);
			signerPassword = SecurityEnvironment.get().getSecret(uid);
			if (SecurityEnvironment.get().isSecretCachedSession(uid)) {
				cachePasswordSettings = C_PREF_STOREPASSWORD_SESSION;
			} else if (SecurityEnvironment.get().isSecretCachedPersistent(uid)) {
				cachePasswordSettings = C_PREF_STOREPASSWORD_APP;
			}
		}
		IPreferencesSupport preferenceSupport = (IPreferencesSupport) getWizard()
				.getFactory();
		preferenceSupport.getPreferences().put(C_PREF_STOREPASSWORD,
				cachePasswordSettings);
	}
}
