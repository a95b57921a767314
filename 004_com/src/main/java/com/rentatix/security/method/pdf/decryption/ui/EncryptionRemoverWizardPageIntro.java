/*
 * Wizard page that asks for the PDF owner password before encryption is removed, and completes
 * only when that password authenticates. createControl reads the document's read security handler
 * from the "document" argument and builds a labelled, masked password field. It then checks the
 * password on every key release and once at the start. checkPassword marks the page complete with
 * no error when there is no handler. Otherwise it authenticates the typed text as the owner
 * password, and on failure or on a security exception it shows the incorrect-password message and
 * blocks completion.
 */
package com.rentatix.security.method.pdf.decryption.ui;

import com.rentatix.claptz.common.wizard.swt.CommonWizardPage;

import de.obvara.document.model.IDocument;
import de.obvara.pdf.crypt.COSSecurityException;
import de.obvara.pdf.crypt.ISystemSecurityHandler;
import de.obvara.pdf.crypt.StandardSecurityHandler;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.SWTTools;

import java.nio.charset.StandardCharsets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class EncryptionRemoverWizardPageIntro extends CommonWizardPage {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	private Text pwd;

	/**
	 * Null when the document has no read security handler, in which case the page completes
	 * whatever is typed.
	 */
	private ISystemSecurityHandler handler;

	public EncryptionRemoverWizardPageIntro(String id) {
		super(id);
		setTitle(Msg.getString("EncryptionRemoverWizardPageIntro.title"));
	}

	protected void checkPassword() {
		try {
			if (handler == null) {
				setPageComplete(true);
				setErrorMessage(null);
			} else {
				// The cast requires the underlying handler to be a StandardSecurityHandler; any
				// other kind throws ClassCastException.
				StandardSecurityHandler real = (StandardSecurityHandler) handler
						.getSecurityHandler();
				// Revisions 5 and 6 take passwords as UTF-8 bytes, older revisions as ISO-8859-1,
				// as the encryptor writes them.
				boolean pwdOk = real.authenticateOwner(pwd.getText().getBytes(real.getRevision() >= 5
						? StandardCharsets.UTF_8 : StandardCharsets.ISO_8859_1));
				if (!pwdOk) {
					setErrorMessage(Msg
							.getString("EncryptionRemoverWizardPageIntro.pwdIncorrect"));
					setPageComplete(false);
					return;
				}
				setPageComplete(true);
				setErrorMessage(null);
			}
		} catch (COSSecurityException e) {
			// A security exception during authentication is reported the same way as a wrong
			// password.
			setErrorMessage(Msg.getString("EncryptionRemoverWizardPageIntro.pwdIncorrect"));
			setPageComplete(false);
		}
	}

	@Override
	public void createControl(Composite parent) {
		// Must be set before the first checkPassword call, which reads handler.
		handler = ((PDDocument) ((IDocument) getArgs().get("document", null))
				.getImpl()).cosGetDoc().stGetDoc().getReadSecurityHandler();
		setMessage(Msg
				.getString("EncryptionRemoverWizardPageIntro.introMessage"));
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		SWTTools.configureLayout(layout, true);
		layout.numColumns = 1;
		layout.makeColumnsEqualWidth = false;
		composite.setLayout(layout);
		{
			Composite pwdComposite = new Composite(composite, SWT.NONE);
			layout = new GridLayout();
			SWTTools.configureLayout(layout, false);
			layout.numColumns = 2;
			layout.makeColumnsEqualWidth = false;
			pwdComposite.setLayout(layout);
			Label label = new Label(pwdComposite, SWT.NONE);
			label.setText(Msg.getString("EncryptionRemoverWizardPageIntro.pwd"));
			GridData ld = new GridData();
			label.setLayoutData(ld);
			this.pwd = new Text(pwdComposite, SWT.BORDER | SWT.PASSWORD);
			ld = new GridData();
			this.pwd.setLayoutData(ld);
			// Every key release re-authenticates, so the page state always follows the current
			// text.
			this.pwd.addKeyListener(new KeyAdapter() {
				@Override
				public void keyReleased(KeyEvent e) {
					checkPassword();
				}
			});
		}
		setControl(composite);
		// This first check sets the page state before any key is pressed, so the page starts
		// blocked unless the current text already authenticates.
		checkPassword();
	}
}
