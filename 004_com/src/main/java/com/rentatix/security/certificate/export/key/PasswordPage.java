/*
 * Wizard page that collects a key-store alias, an identity (key) password and a key-store
 * password, and writes them into the wizard's shared args as "alias", "idPassword",
 * "storePassword", "generatePassword" and "writePasswordFile". Which widgets exist depends on the
 * key store created from the locator in those args. The identity password field is built only when
 * that store needs a key password, the store password field only when it has a key-store
 * credential, and the "same password" check only when both apply. Every widget change calls
 * update, which enables fields, sets the first error message and refreshes the wizard buttons.
 * pageVisible rebuilds all content each time the page is shown.
 */
package com.rentatix.security.certificate.export.key;

import com.rentatix.claptz.common.wizard.swt.CommonWizardPage;
import com.rentatix.security.certstore.export.StreamCertificateExporter;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.provider.keystore.IKeyStore;
import de.obvara.security.certificate.provider.keystore.KeyStoreFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.string.StringTools;

import java.io.IOException;
import java.io.UncheckedIOException;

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
 * A wizard page defining the alias and passwords in use.
 */
public class PasswordPage extends CommonWizardPage {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	public final static String PAGE_NAME = "Password";

	/**
	 * Inner composite holding every page widget; pageVisible disposes and replaces it, while the
	 * outer container set as the page control in createControl stays.
	 */
	private Composite contentControl;

	private Label aliasLabel;

	private Text aliasText;

	private Button generatePasswordCheck;

	private Button writePasswordFileCheck;

	private Button storePasswordSameCheck;

	private Label storePasswordLabel;

	private Text storePasswordText;

	private Label idPasswordLabel;

	private Text idPasswordText;

	public PasswordPage() {
		super(PAGE_NAME);
		setTitle(Msg.getString("PasswordPage.TitlePage")); //$NON-NLS-1$
	}

	/**
	 * Builds the widgets into a new two-column composite. Fields for options that do not apply
	 * stay null, and getSelection, getText and update depend on that.
	 */
	protected Composite createContentControl(Composite parent) {
		Composite contentControl = new Composite(parent, SWT.NONE);
		GridLayout areaLayoutData = new GridLayout(2, false);
		contentControl.setLayout(areaLayoutData);
		// Each flag queries a key store created from the current args, so the set of widgets
		// reflects the args at build time.
		final boolean keyPasswordNeeded = isKeyPasswordNeeded();
		final boolean storePasswordSupported = isStorePasswordSupported();
		final boolean storePasswordSameAvailable = keyPasswordNeeded
				&& storePasswordSupported;
		aliasLabel = new Label(contentControl, SWT.NONE);
		aliasLabel.setText(Msg.getString("PasswordPage.LabelAlias")); //$NON-NLS-1$
		aliasText = new Text(contentControl, SWT.BORDER);
		aliasText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// The suggestion is the "alias" arg if it is non-empty, otherwise the subject label of the
		// "certificate" arg, and an empty string when neither gives a value.
		String aliasSuggestion = ArgTools.getString(getArgs(), "alias", ""); //$NON-NLS-1$ //$NON-NLS-2$
		if (StringTools.isEmpty(aliasSuggestion)) {
			IX509Certificate certificate = (IX509Certificate) getArgs().get(
					"certificate"); //$NON-NLS-1$
			if (certificate != null)
				aliasSuggestion = CertificateTools
						.getSubjectLabel(certificate);
			if (aliasSuggestion == null)
				aliasSuggestion = ""; //$NON-NLS-1$
		}
		aliasText.setText(aliasSuggestion);
		aliasText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				update();
			}
		});
		// The generate check and the write-file check exist only when at least one password
		// applies. update and isPageComplete treat these buttons as unselected when absent.
		if (keyPasswordNeeded || storePasswordSupported) {
			generatePasswordCheck = new Button(contentControl, SWT.CHECK);
			GridData layoutData = new GridData(SWT.FILL, SWT.NONE, true,
					false);
			layoutData.horizontalSpan = 2;
			generatePasswordCheck.setLayoutData(layoutData);
			generatePasswordCheck.setText(Msg
					.getString("PasswordPage.LabelGeneratePassword")); //$NON-NLS-1$
			generatePasswordCheck.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					update();
				}
			});
			writePasswordFileCheck = new Button(contentControl, SWT.CHECK);
			layoutData = new GridData(SWT.FILL, SWT.NONE, true, false);
			layoutData.horizontalSpan = 2;
			writePasswordFileCheck.setLayoutData(layoutData);
			writePasswordFileCheck.setText(Msg
					.getString("PasswordPage.LabelWritePasswordFile")); //$NON-NLS-1$
			writePasswordFileCheck.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					update();
				}
			});
		}
		if (keyPasswordNeeded) {
			idPasswordLabel = new Label(contentControl, SWT.NONE);
			idPasswordLabel.setText(Msg
					.getString("PasswordPage.LabelIdPassword")); //$NON-NLS-1$
			// SWT.PASSWORD masks input; the initial value comes from the "idPassword" arg, so a
			// value stored by pageCommit reappears after a rebuild.
			idPasswordText = new Text(contentControl, SWT.BORDER | SWT.PASSWORD);
			idPasswordText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			idPasswordText.setText(ArgTools.getString(getArgs(),
					"idPassword", ""));
			idPasswordText.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					update();
				}
			});
		}
		if (storePasswordSameAvailable) {
			storePasswordSameCheck = new Button(contentControl, SWT.CHECK);
			GridData layoutData = new GridData(SWT.FILL, SWT.NONE, true,
					false);
			layoutData.horizontalSpan = 2;
			storePasswordSameCheck.setLayoutData(layoutData);
			storePasswordSameCheck.setText(Msg
					.getString("PasswordPage.LabelStorePasswordSame")); //$NON-NLS-1$
			storePasswordSameCheck.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					update();
				}
			});
			// Selected by default, so the store password initially follows the identity password
			// and the store field starts disabled in update.
			storePasswordSameCheck.setSelection(true);
		}
		if (storePasswordSupported) {
			storePasswordLabel = new Label(contentControl, SWT.NONE);
			storePasswordLabel.setText(Msg
					.getString("PasswordPage.LabelStorePassword")); //$NON-NLS-1$
			storePasswordText = new Text(contentControl, SWT.BORDER
					| SWT.PASSWORD);
			storePasswordText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			storePasswordText.setText(ArgTools.getString(getArgs(),
					"storePassword", ""));
			storePasswordText.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					update();
				}
			});
		}
		update();
		return contentControl;
	}

	/**
	 * The one-column outer container becomes the page control; content goes into a child so that
	 * pageVisible can swap the child without replacing the control.
	 */
	public void createControl(Composite parent) {
		Composite contentControl = new Composite(parent, SWT.NONE);
		GridLayout areaLayoutData = new GridLayout(1, false);
		contentControl.setLayout(areaLayoutData);
		setControl(contentControl);
		this.contentControl = createContentControl(contentControl);
		this.contentControl.setLayoutData(new GridData(SWT.FILL, SWT.FILL,
				true, true));
	}

	/**
	 * Each call asks KeyStoreFactory for a key store built from the locator in the args; an
	 * IOException is rethrown unchecked, so the need and support checks, and update through them,
	 * can throw UncheckedIOException.
	 */
	protected IKeyStore getFacade() {
		ILocator keyStoreLocator = StreamCertificateExporter
				.getLocator(getArgs());
		try {
			return KeyStoreFactory.get().create(keyStoreLocator);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Absent widgets count as unselected here and as empty text in getText, so callers need no
	 * null checks.
	 */
	protected boolean getSelection(Button button) {
		if (button == null)
			return false;
		return button.getSelection();
	}

	protected String getText(Text text) {
		if (text == null)
			return "";
		return text.getText();
	}

	protected boolean isKeyPasswordNeeded() {
		return getFacade().needsKeyPassword();
	}

	/**
	 * isControlCreated is checked first because the checks below read widget fields.
	 * generatePasswordCheck is read through getSelection, so a button that was not created
	 * counts as not selected.
	 */
	public boolean isPageComplete() {
		if (!this.isControlCreated())
			return false;
		// aliasText is read directly because a created control always includes the alias field.
		if (aliasText.getText().length() == 0)
			return false;
		// With generation selected no password is required. Otherwise the identity password must
		// be non-empty when a key password is needed, and the store password when one is needed
		// and is not taken from the identity password.
		if (getSelection(generatePasswordCheck) == false) {
			String idPassword = getText(idPasswordText);
			if (isKeyPasswordNeeded() && idPassword.length() == 0)
				return false;
			if (isStorePasswordNeeded()
					&& !getSelection(storePasswordSameCheck)) {
				String storePassword = getText(storePasswordText);
				if (storePassword.length() == 0)
					return false;
			}
		}
		return true;
	}

	protected boolean isStorePasswordNeeded() {
		return getFacade().needsKeyStorePassword();
	}

	protected boolean isStorePasswordSupported() {
		return getFacade().getKeyStoreCredential() != null;
	}

	/**
	 * writePasswordFile and generatePassword are stored as false when their checks were not built.
	 */
	protected boolean pageCommit() {
		getArgs().put("alias", getText(aliasText));
		getArgs().put("writePasswordFile",
				getSelection(writePasswordFileCheck));
		getArgs().put("generatePassword", getSelection(generatePasswordCheck));
		if (isKeyPasswordNeeded()) {
			getArgs().put("idPassword", getText(idPasswordText));
		}
		if (isStorePasswordSupported()) {
			if (getSelection(storePasswordSameCheck)) {
				// The "same" check exists only when a key password is needed, so "idPassword" was
				// stored just above and is copied over.
				getArgs().put("storePassword", getArgs().get("idPassword"));
			} else {
				getArgs().put("storePassword", getText(storePasswordText));
			}
		}
		return super.pageCommit();
	}

	/**
	 * Rebuilds the content on every showing so it follows args changed on earlier pages. Fields
	 * are nulled first so absent widgets read as null rather than as disposed widgets, which SWT
	 * refuses to access.
	 */
	protected void pageVisible() {
		super.pageVisible();
		contentControl.dispose();
		aliasLabel = null;
		aliasText = null;
		generatePasswordCheck = null;
		idPasswordLabel = null;
		idPasswordText = null;
		storePasswordLabel = null;
		storePasswordSameCheck = null;
		storePasswordText = null;
		writePasswordFileCheck = null;
		Composite container = (Composite) getControl();
		contentControl = createContentControl(container);
		contentControl.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				true));
		container.layout();
		update();
	}

	/**
	 * Recomputes the same key-store flags used at build time, so each widget touched directly here
	 * exists whenever its flag is true.
	 */
	protected void update() {
		final boolean keyPasswordNeeded = isKeyPasswordNeeded();
		final boolean storePasswordSupported = isStorePasswordSupported();
		final boolean storePasswordSameAvailable = keyPasswordNeeded
				&& storePasswordSupported;
		boolean generatePassword = getSelection(generatePasswordCheck);
		if (keyPasswordNeeded) {
			idPasswordLabel.setEnabled(!generatePassword);
			idPasswordText.setEnabled(!generatePassword);
		}
		if (storePasswordSupported) {
			// Example: key password needed, store supported, "same" selected, generation off,
			// giving enabled = true && !(true && true) = false, so the store fields are disabled.
			boolean enabled = !generatePassword;
			enabled = enabled
					&& !(storePasswordSameAvailable && storePasswordSameCheck
							.getSelection());
			storePasswordLabel.setEnabled(enabled);
			storePasswordText.setEnabled(enabled);
		}
		if (storePasswordSameAvailable)
			storePasswordSameCheck.setEnabled(!generatePassword);
		// While generation is selected, the write-file check is locked on and "same" is forced on.
		// Deselecting generation re-enables the write-file check but leaves it selected.
		if (generatePassword) {
			writePasswordFileCheck.setEnabled(false);
			writePasswordFileCheck.setSelection(true);
			if (storePasswordSameAvailable)
				storePasswordSameCheck.setSelection(true);
		} else if (writePasswordFileCheck != null) {
			writePasswordFileCheck.setEnabled(true);
		}
		// The checks run in the order alias, identity password, store password, and only the first
		// failure sets the message; with none failing the message is cleared.
		boolean message = false;
		if (!message && StringTools.isEmpty(getText(aliasText))) {
			setErrorMessage(Msg.getString("PasswordPage.ErrorAliasEmpty")); //$NON-NLS-1$
			message = true;
		}
		if (!message
				&& keyPasswordNeeded
				&& StringTools.isEmpty(getText(idPasswordText))) {
			setErrorMessage(Msg.getString("PasswordPage.ErrorIDPasswordEmpty")); //$NON-NLS-1$
			message = true;
		}
		if (!message
				&& storePasswordSupported
				&& isStorePasswordNeeded()
				&& !getSelection(storePasswordSameCheck)
				&& !generatePassword
				&& StringTools.isEmpty(getText(storePasswordText))) {
			setErrorMessage(Msg
					.getString("PasswordPage.ErrorStorePasswordEmpty")); //$NON-NLS-1$
			message = true;
		}
		if (!message) {
			setErrorMessage(null);
		}
		// updateButtons makes the wizard container query isPageComplete again, so the navigation
		// buttons follow the current input.
		getWizard().getContainer().updateButtons();
	}

}
