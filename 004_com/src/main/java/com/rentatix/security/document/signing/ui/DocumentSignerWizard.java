/*
 * Runs the generic document wizard for signing, but cancels instead when the document is not
 * signable. Signers are chosen through the document signer selection factory under the
 * "documentSigner" role.
 */
package com.rentatix.security.document.signing.ui;

import com.rentatix.claptz.common.document.wizard.swt.CommonGenericDocumentWizard;
import com.rentatix.claptz.common.wizard.IWizardFactory;
import com.rentatix.security.app.signing.SignatureTools;

import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;

public class DocumentSignerWizard extends CommonGenericDocumentWizard {

	private static final String DEFAULT_IMAGE_NAME = "icons/quill";
	private static final IMessageBundle Msg = PACKAGE.Messages;

	public DocumentSignerWizard(IWizardFactory factory, IArgs args) {
		super(factory, args);
		setDefaultImageName(DEFAULT_IMAGE_NAME);
	}

	@Override
	protected void basicRun() throws Exception {
		// The check runs before super.basicRun, so an unsignable document never enters the generic
		// flow.
		if (!SignatureTools.isDocumentSignable(getDocument())) {
			cancel();
		} else {
			super.basicRun();
		}
	}

	protected String getChildRole() {
		return "documentSigner";
	}

	protected String getFactorySelectionWizardId() {
		return DocumentSignerSelectionWizardFactory.ID;
	}

}
