/*
 * Asks for the key store password and commits it as the "storePassword" argument, which
 * SelectX509Page uses to load the store. The page hides itself when there is no store, when the
 * store's credential is optional, or when an empty password already opens the store. A hidden page
 * counts as complete.
 */
package com.rentatix.security.certstore.certs.keystore;

import com.rentatix.claptz.common.wizard.swt.CommonWizardPage;

import de.obvara.security.certificate.provider.keystore.ICredential;
import de.obvara.security.certificate.provider.keystore.IKeyStore;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.message.IMessageBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class KeystorePasswordPage extends CommonWizardPage {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public static final String PAGE_NAME = "KeystorePassword";

	private Label passwordLabel;

	private Text passwordText;

	public KeystorePasswordPage() {
		super(PAGE_NAME);
		setTitle(Msg.getString("KeystorePasswordPage.TitlePage")); //$NON-NLS-1$
	}

	/**
	 * Two-column grid with a label and a masked text field; each edit calls updateButtons so the
	 * completion state is rechecked.
	 */
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		setControl(container);

		container.setLayout(new GridLayout(2, false));

		passwordLabel = new Label(container, SWT.NONE);

		passwordText = new Text(container, SWT.BORDER | SWT.PASSWORD);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		passwordText.setLayoutData(gd);
		passwordText.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent e) {
				getWizard().getContainer().updateButtons();
			}
		});
	}

	protected ICredential getKeyStoreCredential() {
		IKeyStore facade = getWizard().getFacade();
		if (facade == null) {
			return null;
		} else {
			return facade.getKeyStoreCredential();
		}
	}

	@Override
	public KeystoreWizard getWizard() {
		return (KeystoreWizard) super.getWizard();
	}

	@Override
	public boolean isHidden() {
		// The credential is checked first; a non-null credential means a facade exists, so the
		// later getFacade() call has a store to verify against.
		ICredential credential = getKeyStoreCredential();
		if (credential == null || credential.isOptional()) {
			return true;
		}
		// A store that opens with an empty password needs no prompt.
		if (getWizard().getFacade().verifyKeyStorePassword(Secret.EMPTY)) {
			return true;
		}
		return super.isHidden();
	}

	@Override
	public boolean isPageComplete() {
		// A hidden page reports complete so it cannot block canFinish; the control check comes
		// before reading passwordText, which exists only after createControl.
		if (isHidden()) {
			return true;
		}
		if (!isControlCreated()) {
			return false;
		}
		// An empty password field keeps the page incomplete.
		if (passwordText.getText().length() == 0) {
			return false;
		}
		return super.isPageComplete();
	}

	@Override
	protected boolean pageCommit() {
		// The raw text is stored; SelectX509Page reads it back as a Secret with an empty default.
		getArgs().put("storePassword", passwordText.getText());
		return super.pageCommit();
	}

	@Override
	protected void pageVisible() {
		ICredential credential = getKeyStoreCredential();
		if (credential == null) {
			passwordLabel.setText(Msg
					.getString("KeystorePasswordPage.LabelPassword"));
		} else {
			// The credential's own label is shown with a colon appended; for example, a label
			// "PIN" shows "PIN:".
			passwordLabel.setText(credential.getLabel() + ':');
		}
		// Layout is redone because the label text, and so its width, may have changed.
		passwordLabel.getParent().layout();
		passwordText.setFocus();
		super.pageVisible();
	}
}
