/*
 * Creates PDFEncryptionRemoverWizard instances from the given arguments and ties them to the
 * encryption remover processor by returning PDFEncryptionRemoverFactory.ID as the target factory
 * id.
 */
package com.rentatix.security.method.pdf.decryption.ui;

import com.rentatix.claptz.common.wizard.CommonWizardFactory;
import com.rentatix.claptz.common.wizard.IWizard;
import com.rentatix.security.method.pdf.decryption.PDFEncryptionRemoverFactory;

import de.obvara.tools.functor.IArgs;

public class PDFEncryptionRemoverWizardFactory extends CommonWizardFactory {

	@Override
	protected IWizard basicCreateInstance(IArgs args) {
		return new PDFEncryptionRemoverWizard(this, args);
	}

	@Override
	protected String getTargetFactoryId() {
		return PDFEncryptionRemoverFactory.ID;
	}
}
