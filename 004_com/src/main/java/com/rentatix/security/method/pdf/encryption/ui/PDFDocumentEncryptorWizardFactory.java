/*
 * Creates the PDF encryptor wizard and ties it, through its target factory id, to the PDF document
 * encryptor factory.
 */
package com.rentatix.security.method.pdf.encryption.ui;

import com.rentatix.claptz.common.wizard.IWizard;
import com.rentatix.security.document.encryption.ui.CommonDocumentEncryptorWizardFactory;
import com.rentatix.security.method.pdf.encryption.PDFDocumentEncryptorFactory;

import de.obvara.tools.functor.IArgs;

public class PDFDocumentEncryptorWizardFactory extends CommonDocumentEncryptorWizardFactory {
	public PDFDocumentEncryptorWizardFactory() {
	}

	@Override
	protected IWizard basicCreateInstance(IArgs args) {
		return new PDFDocumentEncryptorWizard(this, args);
	}

	@Override
	protected String getTargetFactoryId() {
		return PDFDocumentEncryptorFactory.ID;
	}
}
