/*
 * Wizard page where the user chooses where the PKCS#7 signature is saved, using
 * PKCS7LocatorSaveControl. readValues maps the wizard's append, overwrite and embedDocument
 * arguments onto the control's exists action and embed option. pageCommit maps them back into the
 * page arguments. The expected extension and document type follow the embed option: p7m when
 * embedding, p7s otherwise.
 */
package com.rentatix.security.method.pkcs7.signing.ui;

import com.rentatix.application.common.ui.AppendableLocatorSaveControl.EnumExistsAction;
import com.rentatix.application.wizard.LocatorSaveControl;
import com.rentatix.document.pkcs7.PKCS7DocumentType;
import com.rentatix.security.document.signing.AttachmentLocatorStrategy;
import com.rentatix.security.document.signing.ui.SignatureLocatorSavePage;
import com.rentatix.security.method.pkcs7.signing.PKCS7DocumentSigner;

import de.obvara.document.model.IDocumentType;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class PKCS7SignatureLocatorSavePage extends SignatureLocatorSavePage {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	public PKCS7SignatureLocatorSavePage() {
		super(NAME);
	}

	@Override
	protected LocatorSaveControl basicCreateLocatorControl(Composite parent) {
		return new PKCS7LocatorSaveControl(parent, SWT.NONE);
	}

	@Override
	protected PKCS7LocatorSaveControl getLocatorSaveControl() {
		return (PKCS7LocatorSaveControl) super.getLocatorSaveControl();
	}

	@Override
	protected String getSignatureDocumentExtension() {
		// Reads the embed flag from the wizard arguments, not from the control's current state.
		return getSignatureDocumentExtension(
				PKCS7DocumentSigner.isEmbedDocument(getWizard().getArgs()));
	}

	protected String getSignatureDocumentExtension(boolean embedded) {
		if (embedded)
			return "p7m";
		else
			return "p7s";
	}

	@Override
	protected IDocumentType getSignatureDocumentType() {
		return PKCS7DocumentType.INSTANCE;
	}

	@Override
	protected boolean pageCommit() {
		// The exists-action flags are written only while the control is visible; embedDocument is
		// written in every case.
		if (getLocatorSaveControl().isVisible()) {
			EnumExistsAction currentValue = getLocatorSaveControl()
					.getCurrentExistsAction();
			boolean append = false;
			boolean overwrite = false;
			// APPEND sets append to true and OVERWRITE sets overwrite to true; any other action,
			// such as CREATENEW, stores both as false.
			if (currentValue == EnumExistsAction.APPEND) {
				append = true;
			} else if (currentValue == EnumExistsAction.OVERWRITE) {
				overwrite = true;
			}
			getArgs().put("append", append);
			getArgs().put("overwrite", overwrite);
		}
		getArgs().put("embedDocument",
				getLocatorSaveControl().isCurrentEmbed());
		return super.pageCommit();
	}

	@Override
	protected void readValues() {
		super.readValues();
		IArgs args = getWizard().getArgs();
		// Append wins when both flags are set; when neither is set, the control starts on
		// CREATENEW.
		if (AttachmentLocatorStrategy.isAppend(args)) {
			getLocatorSaveControl().setCurrentExistsAction(
					EnumExistsAction.APPEND);
		} else if (AttachmentLocatorStrategy.isOverwrite(args)) {
			getLocatorSaveControl().setCurrentExistsAction(
					EnumExistsAction.OVERWRITE);
		} else {
			getLocatorSaveControl().setCurrentExistsAction(
					EnumExistsAction.CREATENEW);
		}
		getLocatorSaveControl().setCurrentEmbed(
				PKCS7DocumentSigner.isEmbedDocument(args));
	}
}
