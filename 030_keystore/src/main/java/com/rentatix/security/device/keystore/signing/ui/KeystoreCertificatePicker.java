package com.rentatix.security.device.keystore.signing.ui;

import com.rentatix.security.certstore.CertificateLibraryControl;
import com.rentatix.security.certstore.CertificateStoreEnvironment;
import com.rentatix.security.certstore.ICertificateNode;
import com.rentatix.security.certstore.ICertificateNodeFilter;
import com.rentatix.security.certstore.ICertificatePicker;
import com.rentatix.security.certstore.IX509CertificateNode;

import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * A dialog that picks one certificate from the certificate library; a validator decides which
 * selected nodes may be taken (the key store signer takes only nodes that have a key).
 */
public class KeystoreCertificatePicker extends Dialog implements ICertificatePicker {

	private static final ILogger Log = PACKAGE.Log;

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private IX509PublicKeyCertificate certificate;

	private CertificateLibraryControl certificateLibraryControl;

	private CertificateLibraryControl.FilterConfiguration filterConfiguration;

	private ICertificateNodeFilter validator;

	public KeystoreCertificatePicker(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Msg.getString("KeystoreCertificatePicker.title")); //$NON-NLS-1$
		// The dialog is resizable; this keeps the library tree usable when it shrinks.
		newShell.setMinimumSize(480, 360);
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		// OK stays disabled until a valid certificate is selected.
		getButton(IDialogConstants.OK_ID).setEnabled(certificate != null);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		certificateLibraryControl = new CertificateLibraryControl(composite, SWT.NONE,
				CertificateStoreEnvironment.get().getCertificateLibrary());
		certificateLibraryControl.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// A configuration set before the dialog area existed is applied here.
		if (filterConfiguration != null) {
			certificateLibraryControl.setFilterConfiguration(filterConfiguration);
		}
		certificateLibraryControl.addSelectionChangedListener(e -> onSelectionChanged());
		// Opening a valid certificate node is the same as pressing OK.
		certificateLibraryControl.addOpenListener(e -> {
			if (certificate != null) {
				okPressed();
			}
		});
		return composite;
	}

	@Override
	public IX509PublicKeyCertificate getCertificate() {
		return certificate;
	}

	public ICertificateNodeFilter getValidator() {
		return validator;
	}

	@Override
	protected boolean isResizable() {
		return true;
	}

	/**
	 * Takes the single selected node as the result when it is a certificate node the validator
	 * accepts; anything else clears the result.
	 */
	protected void onSelectionChanged() {
		IStructuredSelection selection = (IStructuredSelection) certificateLibraryControl
				.getSelection();
		// Only the first element counts, even when several are selected.
		Object single = selection.isEmpty() ? null : selection.getFirstElement();
		IX509PublicKeyCertificate result = null;
		// A null validator accepts every certificate node.
		if (single instanceof IX509CertificateNode
				&& (validator == null || validator.accept((ICertificateNode) single))) {
			try {
				// A certificate that is no public key certificate throws ClassCastException here;
				// it is logged and the result stays null.
				result = (IX509PublicKeyCertificate) ((IX509CertificateNode) single)
						.getCertificate();
			} catch (Exception e) {
				Log.log(Level.WARN, e.getMessage(), new Object[] { e });
			}
		}
		certificate = result;
		Button ok = getButton(IDialogConstants.OK_ID);
		// The button is null until the button bar exists, since selection can fire while the
		// dialog area is being built.
		if (ok != null) {
			ok.setEnabled(certificate != null);
		}
	}

	@Override
	protected void cancelPressed() {
		// A cancelled dialog picks nothing.
		certificate = null;
		super.cancelPressed();
	}

	public void setFilterConfiguration(
			CertificateLibraryControl.FilterConfiguration filterConfiguration) {
		this.filterConfiguration = filterConfiguration;
		// Applied at once when the control exists; otherwise kept for createDialogArea.
		if (certificateLibraryControl != null) {
			certificateLibraryControl.setFilterConfiguration(filterConfiguration);
		}
	}

	public void setValidator(ICertificateNodeFilter validator) {
		// Takes effect from the next selection change; the current result is not re-checked.
		this.validator = validator;
	}

}
