/*
 * Shows a modal, resizable dialog for a certificate whose validation state is given, listing its
 * subject, serial number and issuer, and offers Import, Retry and Cancel. createDialogArea wraps
 * the content in a margin composite and calls createControl, which reads the X509 certificate from
 * the state's validation target. A Details button opens a StateDialog with a certificate state
 * tree. open() returns OK for Import, RETRY_ID for Retry and the cancel code for Cancel;
 * StageTrustManager uses this to import, revalidate or give up.
 */
package com.rentatix.security.ssl;

import com.rentatix.claptz.tools.ui.swt.SWTStageTools;
import com.rentatix.security.app.validation.details.StateDialog;
import com.rentatix.security.app.validation.details.common.KeyCertificateStateNode;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.validation.IVSCertificate;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class SSLCertificateDialog extends TrayDialog {

	/**
	 * The bundle containing externalized strings
	 */
	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Its validation target must hold an IX509Certificate, or createControl fails with
	 * ClassCastException.
	 */
	private IVSCertificate certificateState;

	/**
	 * This id is returned by {@link Dialog#open()} if the RETRY button is
	 * pressed
	 */
	public static int RETRY_ID = -1;

	/**
	 * Construct a dialog given a shell provider
	 * 
	 * @param shellProvider
	 */
	public SSLCertificateDialog(IShellProvider shellProvider,
			IVSCertificate certificateState) {
		super(shellProvider);
		// The shell style must be set before open creates the shell, so both constructors apply it
		// right away.
		initShellStyle();
		this.certificateState = certificateState;
	}

	/**
	 * Construct a dialog given a shell
	 * 
	 * @param shell
	 */
	public SSLCertificateDialog(Shell shell, IVSCertificate certificateState) {
		super(shell);
		initShellStyle();
		this.certificateState = certificateState;
	}

	@Override
	protected void buttonPressed(int buttonId) {
		// The base handler only reacts to OK and Cancel, so Retry sets its own return code and
		// closes the dialog here.
		if (buttonId == RETRY_ID) {
			setReturnCode(RETRY_ID);
			close();
		} else {
			super.buttonPressed(buttonId);
		}
	}

	@Override
	protected void configureShell(Shell shell) {
		shell.setText(Msg.getString("SSLCertificateDialog.Title"));
		SWTTools.configureShell(shell);
		super.configureShell(shell);
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// create Import, Retry and Cancel buttons
		createButton(parent, IDialogConstants.OK_ID,
				Msg.getString("SSLCertificateDialog.LabelImport"), true);
		createButton(parent, RETRY_ID,
				Msg.getString("SSLCertificateDialog.LabelRetry"), false);
		createButton(parent, IDialogConstants.CANCEL_ID,
				IDialogConstants.CANCEL_LABEL, false);
	}

	protected void createControl(Composite parent) {
		Label messageField = new Label(parent, SWT.WRAP);
		messageField.setText(Msg.getString("SSLCertificateDialog.MessageNotTrusted"));

		// Two columns: the subject, serial and issuer grid on the left and the Details button
		// beside it.
		Composite infoComposite = new Composite(parent, SWT.NONE);
		infoComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// The same two-column layout is reused for title and value pairs in the detail grid.
		GridLayout gridLayout = new GridLayout(2, false);
		SWTTools.configureLayout(gridLayout, false);
		infoComposite.setLayout(gridLayout);

		Composite detailComposite = new Composite(infoComposite, SWT.NONE);
		detailComposite
				.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		gridLayout = new GridLayout(2, false);
		SWTTools.configureLayout(gridLayout, false);
		detailComposite.setLayout(gridLayout);

		IX509Certificate x509Certificate = (IX509Certificate) getCertificateState()
				.getValidationTarget().getImpl();
		Label subjectTitle = new Label(detailComposite, SWT.NONE);
		subjectTitle.setText(Msg.getString("SSLCertificateDialog.LabelSubject"));
		Label subjectValue = new Label(detailComposite, SWT.WRAP);
		subjectValue.setText(CertificateTools.getSubjectLabel(x509Certificate));

		Label serialTitle = new Label(detailComposite, SWT.NONE);
		serialTitle.setText(Msg.getString("SSLCertificateDialog.LabelSerial"));
		Label serialValue = new Label(detailComposite, SWT.WRAP);
		serialValue.setText(x509Certificate.getSerialNumber().toString());

		Label issuerTitle = new Label(detailComposite, SWT.NONE);
		issuerTitle.setText(Msg.getString("SSLCertificateDialog.LabelIssuer"));
		Label issuerValue = new Label(detailComposite, SWT.WRAP);
		issuerValue.setText(CertificateTools.getIssuerLabel(x509Certificate));

		Button detailButton = new Button(infoComposite, SWT.PUSH);
		detailButton.setText(Msg.getString("SSLCertificateDialog.LabelDetails"));
		detailButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				showDetails();
			}
		});

	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// Dialog's area already has a GridLayout; its margins and spacing are zeroed so that the
		// sub body below controls all insets.
		Composite result = (Composite) super.createDialogArea(parent);
		GridLayout layout = (GridLayout) result.getLayout();
		layout.numColumns = 1;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		result.setBackground(result.getDisplay().getSystemColor(
				SWT.COLOR_CYAN));
		// subbody is needed to have a margin
		Composite subBody = new Composite(result, SWT.NONE);
		GridLayout gridLayout = new GridLayout(1, false);
		SWTTools.configureLayout(gridLayout, true);
		subBody.setLayout(gridLayout);
		subBody.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		createControl(subBody);
		return result;
	}

	/**
	 * @return Returns the certificateState.
	 */
	public IVSCertificate getCertificateState() {
		return certificateState;
	}

	protected void initShellStyle() {
		// Combines resize, maximize, close, border and title with application modality, so the
		// rest of the application is blocked while it is open.
		int style = SWT.RESIZE | SWT.MAX | SWT.CLOSE | SWT.BORDER | SWT.TITLE
				| SWT.APPLICATION_MODAL;
		setShellStyle(style);
	}

	/**
	 * The state dialog is parented to the default stage shell, not to this dialog's shell.
	 */
	protected void showDetails() {
		KeyCertificateStateNode tree = new KeyCertificateStateNode(getCertificateState());
		StateDialog dialog = new StateDialog(
				SWTStageTools.getParentShellOrDefault(), tree);
		dialog.open();
	}

}
