/*
 * Wizard page that asks for the owner password of the document's existing encryption before the
 * wizard may continue. createControl reads the document from the wizard arguments and keeps its
 * read security handler. Each text change re-checks the password, updates the error message and
 * refreshes the wizard buttons. An unencrypted document has no read handler, so any input is
 * accepted.
 */
package com.rentatix.security.method.pdf.encryption.ui;

import com.rentatix.claptz.common.wizard.swt.CommonWizardPage;

import de.obvara.document.model.IDocument;
import de.obvara.pdf.crypt.COSSecurityException;
import de.obvara.pdf.crypt.ISystemSecurityHandler;
import de.obvara.pdf.crypt.StandardSecurityHandler;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.st.STDocument;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.SWTTools;

import java.nio.charset.StandardCharsets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class EncryptorWizardPageIntro extends CommonWizardPage {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private Text pwd;
	/**
	 * Null when the document has no read security handler. It is set in createControl, so it is
	 * only meaningful after the control exists.
	 */
	private ISystemSecurityHandler handler;

	public EncryptorWizardPageIntro(String pageName) {
		super(pageName);
		setTitle(Msg.getString("EncryptorWizardPageIntro.title")); //$NON-NLS-1$
	}

	protected void checkPassword() {
		if (isPasswordValid()) {
			setErrorMessage(null);
		} else {
			setErrorMessage(Msg.getString("EncryptorWizardPageIntro.pwdIncorrect")); //$NON-NLS-1$
		}
	}

	@Override
	public void createControl(Composite parent) {
		STDocument pdDoc;

		{
			// The "document" argument must be present and backed by a PDDocument, otherwise this
			// throws.
			IDocument doc = (IDocument) getArgs().get("document", null); //$NON-NLS-1$
			pdDoc = ((PDDocument) doc.getImpl()).cosGetDoc().stGetDoc();
			handler = pdDoc.getReadSecurityHandler();
		}

		setMessage(Msg.getString("EncryptorWizardPageIntro.introMessage")); //$NON-NLS-1$
		Composite control = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		SWTTools.configureLayout(layout, true);
		layout.numColumns = 1;
		layout.makeColumnsEqualWidth = false;
		control.setLayout(layout);
		Label label = new Label(control, SWT.WRAP);
		label.setText(Msg.getString("EncryptorWizardPageIntro.text")); //$NON-NLS-1$
		GridData labelLayout = new GridData(SWT.FILL, 0, true,
				false);
		label.setLayoutData(labelLayout);
		label = new Label(control, SWT.WRAP);
		label.setText(Msg.getString("EncryptorWizardPageIntro.text2")); //$NON-NLS-1$
		labelLayout = new GridData(SWT.FILL, 0, true, false);
		label.setLayoutData(labelLayout);
		Composite pgroup = new Composite(control, SWT.NONE);
		GridLayout pgroupLayout = new GridLayout();
		SWTTools.configureLayout(pgroupLayout, false);
		pgroupLayout.numColumns = 2;
		pgroupLayout.makeColumnsEqualWidth = false;
		pgroup.setLayout(pgroupLayout);
		label = new Label(pgroup, SWT.NONE);
		label.setText(Msg.getString("EncryptorWizardPageIntro.pwd")); //$NON-NLS-1$
		GridData pwdFieldLabelLayout = new GridData();
		label.setLayoutData(pwdFieldLabelLayout);
		pwd = new Text(pgroup, SWT.PASSWORD | SWT.BORDER);
		pwd.setLayoutData(new GridData());
		// updateButtons makes the wizard ask isPageComplete again, so navigation follows each
		// keystroke.
		pwd.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				checkPassword();
				getWizard().getContainer().updateButtons();
			}
		});
		// Runs once at creation so an error shows at once when the empty field does not
		// authenticate.
		checkPassword();
		setControl(control);
	}

	@Override
	public boolean isPageComplete() {
		if (!super.isPageComplete()) {
			return false;
		}
		// pwd exists only after createControl, so this check keeps isPasswordValid from reading a
		// null text field.
		if (!isControlCreated()) {
			return false;
		}
		return isPasswordValid();
	}

	protected boolean isPasswordValid() {
		return isPasswordValid(pwd.getText());
	}

	/**
	 * A null owner text is passed on as a null byte array rather than encoded.
	 */
	protected boolean isPasswordValid(String owner) {
		if (handler == null) {
			return true;
		}
		// Revisions 5 and 6 take passwords as UTF-8 bytes, older revisions as ISO-8859-1, as the
		// encryptor writes them.
		byte[] ownerPassword = (owner == null) ? null : owner.getBytes(handler.getEncryption()
				.getR() >= 5 ? StandardCharsets.UTF_8 : StandardCharsets.ISO_8859_1);
		try {
			// Assumes the installed handler is a StandardSecurityHandler. If authentication throws
			// a COSSecurityException, the password is reported invalid instead of the error being
			// passed on.
			StandardSecurityHandler securityHandler = (StandardSecurityHandler) handler
					.getSecurityHandler();
			return securityHandler.authenticateOwner(ownerPassword);
		} catch (COSSecurityException e) {
			return false;
		}
	}
}
