/*
 * Dialog that lets the user pick a certificate from a CertificateLibraryControl tree and returns
 * it through getCertificate. A selection listener keeps the chosen certificate in step with the
 * tree. It enables OK only while a certificate node is selected, so an OK result always comes with
 * a non-null certificate. The library must be set before the dialog area is built, while the
 * filter configuration can be set before or after.
 */
package com.rentatix.security.certstore;

import de.obvara.security.certificate.IX509PublicKeyCertificate;

import java.io.IOException;
import java.security.GeneralSecurityException;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * A dialog that lets the user select a certificate from the available
 * certificates in the certificate container.
 * <p>
 * Unless {@link #setCertificateLibrary(IMutableCertificateContainerNode)} has
 * been called before opening the dialog, the configured certificate library
 * found within the active {@link CertificateStoreEnvironment} is used.
 * 
 */
public class CertificateSelectorFromLibDialog extends Dialog {

	/**
	 * Evaluated when the dialog object is constructed, so the environment's library applies unless
	 * setCertificateLibrary replaces it before open.
	 */
	private IMutableCertificateContainerNode certificateLibrary = CertificateStoreEnvironment
			.get().getCertificateLibrary();
	private CertificateLibraryControl certificateLibraryControl;
	private CertificateLibraryControl.FilterConfiguration filterConfiguration;
	private IX509PublicKeyCertificate certificate;

	public CertificateSelectorFromLibDialog(IShellProvider parentShell) {
		super(parentShell);
	}

	public CertificateSelectorFromLibDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setMinimumSize(480, 360);
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		// OK starts disabled unless a certificate is already held, because the dialog area is
		// built before the button bar.
		getButton(IDialogConstants.OK_ID).setEnabled(certificate != null);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		final Composite composite = (Composite) super.createDialogArea(parent);

		certificateLibraryControl = new CertificateLibraryControl(composite,
				SWT.NONE, certificateLibrary);
		certificateLibraryControl.setLayoutData(new GridData(GridData.FILL,
				GridData.FILL, true, true));
		// A configuration set before open is stored and applied here once the control exists.
		if (filterConfiguration != null) {
			certificateLibraryControl
					.setFilterConfiguration(filterConfiguration);
		}
		certificateLibraryControl.addSelectionChangedListener(e -> {
			final IStructuredSelection selection = (IStructuredSelection) certificateLibraryControl
					.getSelection();
			// Only the first selected element is considered; an empty selection, or a node that is
			// not a certificate node such as a container, clears the certificate.
			Object single = null;
			if (!selection.isEmpty()) {
				single = selection.getFirstElement();
			}
			if (!(single instanceof IX509CertificateNode)) {
				setCertificate(null);
				return;
			}
			try {
				setCertificate((IX509PublicKeyCertificate) ((IX509CertificateNode) single)
						.getCertificate());
			} catch (IOException | GeneralSecurityException e1) {
				PACKAGE.Log.warn(e1.getMessage(), e1);
				setCertificate(null);
			}
		});

		return composite;
	}

	public IX509PublicKeyCertificate getCertificate() {
		return certificate;
	}

	/**
	 * Configure the certificate library that is to be presented to the user.
	 * 
	 * @param certificateLibrary
	 *            The library to present
	 */
	public void setCertificateLibrary(
			IMutableCertificateContainerNode certificateLibrary) {
		// Once the dialog area exists the tree was already built from the old library, so a late
		// change is rejected instead of being silently ignored.
		if (certificateLibraryControl != null) {
			throw new IllegalStateException();
		}
		this.certificateLibrary = certificateLibrary;
	}

	protected void setCertificate(IX509PublicKeyCertificate certificate) {
		this.certificate = certificate;
		// Relies on the OK button existing; here it is only reached from the tree's selection
		// listener, after the button bar is built.
		getButton(IDialogConstants.OK_ID).setEnabled(certificate != null);
	}

	public void setFilterConfiguration(
			CertificateLibraryControl.FilterConfiguration filterConfiguration) {
		this.filterConfiguration = filterConfiguration;
		// After the dialog area is built the new filter is forwarded straight to the live tree.
		if (certificateLibraryControl != null) {
			certificateLibraryControl
					.setFilterConfiguration(filterConfiguration);
		}
	}
}
