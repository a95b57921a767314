/*
 * A resizable dialog that edits an X509CertificateSelector through a
 * SmartcardCertificateSelectorViewer. setSelector stores a selector and pushes it into the viewer
 * when the shell exists; createDialogArea builds the viewer and shows the stored selector. OK is
 * refused with an error report while the viewer's input is invalid; otherwise the viewer's value
 * replaces the selector, which getSelector returns.
 */
package de.obvara.stage.security.device.smartcard.certs.ui;

import de.obvara.security.certificate.filter.standard.X509CertificateSelector;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reporter.Reporter;
import de.obvara.tools.swt.SWTTools;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class SmartcardCertificateSelectorDialog extends Dialog {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Created in createDialogArea; before that updateView returns early on the shell check.
	 */
	private SmartcardCertificateSelectorViewer cCertificateSelector;

	private X509CertificateSelector selector;

	public SmartcardCertificateSelectorDialog(IShellProvider parentShell) {
		super(parentShell);
	}

	public SmartcardCertificateSelectorDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Msg.getString(
				"SmartcardCertificateSelectorDialog.title", new Object[] {})); //$NON-NLS-1$
		newShell.setMinimumSize(400, 200);
		SWTTools.configureShell(newShell);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout(2, false);
		composite.setLayout(gridLayout);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		composite.setLayoutData(gridData);
		cCertificateSelector = new SmartcardCertificateSelectorViewer(
				composite, SWT.NONE);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridData.widthHint = 400;
		cCertificateSelector.getControl().setLayoutData(gridData);
		// Shows a selector stored by setSelector before the dialog was opened.
		updateView();
		return composite;
	}

	public X509CertificateSelector getSelector() {
		return selector;
	}

	@Override
	protected boolean isResizable() {
		return true;
	}

	@Override
	protected void okPressed() {
		if (!cCertificateSelector.isValid()) {
			// Invalid input reports the error and keeps the dialog open, leaving the stored
			// selector unchanged.
			Reporter.get().reportError("Fehler", //$NON-NLS-1$
					"Die eingegebenen Daten sind nicht korrekt", //$NON-NLS-1$
					null, 0);
			return;
		}
		updateModel();
		super.okPressed();
	}

	public void setSelector(X509CertificateSelector selector) {
		this.selector = selector;
		updateView();
	}

	protected void updateModel() {
		// Replaces the stored selector with the viewer's current value.
		selector = cCertificateSelector.getValue();
	}

	protected void updateView() {
		// Without a live shell there is no viewer to update; createDialogArea calls this again
		// once the viewer exists.
		if ((getShell() == null) || getShell().isDisposed()) {
			return;
		}

		// Without a selector the viewer keeps its own default one, which updateModel reads back.
		if (getSelector() != null) {
			cCertificateSelector.setValue(getSelector());
		}
	}

}
