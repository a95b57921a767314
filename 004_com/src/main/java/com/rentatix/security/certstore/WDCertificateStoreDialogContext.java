/*
 * Reuses the library control's widget definitions for the CertificateStoreDialog, swapping in its
 * own tool check and releasing the dialog's current control before nodes are deleted.
 */
package com.rentatix.security.certstore;

import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * Define the main renderable widgets nodes in the
 * {@link CertificateStoreDialog}.
 */
public class WDCertificateStoreDialogContext extends
		WDCertificateLibraryControlContext {

	@Override
	public boolean supports(Object tool, Object target) {
		return tool instanceof CertificateStoreDialog;
	}

	@Override
	protected void basicDeleteNodes(IStructuredSelection selection,
			ICertificateLibraryControlContext libraryControl) {
		((CertificateStoreDialog) libraryControl).releaseCurrentControl();
		super.basicDeleteNodes(selection, libraryControl);
	}

}
