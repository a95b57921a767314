package com.rentatix.security.document.encryption.ui;

import com.rentatix.claptz.common.document.wizard.swt.CommonDocumentWizard;
import com.rentatix.claptz.common.wizard.IProcessorWizard;
import com.rentatix.claptz.common.wizard.IWizardFactory;

import de.obvara.tools.functor.IArgs;

/**
 * Base of wizards encrypting the document given in the "document" argument; subclasses tell the
 * processor (the encryptor) the pages configure.
 */
public abstract class CommonDocumentEncryptorWizard extends CommonDocumentWizard implements
		IProcessorWizard {

	private static final String DEFAULT_IMAGE_NAME = "icons/lock"; //$NON-NLS-1$

	protected CommonDocumentEncryptorWizard(IWizardFactory factory, IArgs args) {
		super(factory, args);
		// The lock icon is the default image, as for decryption wizards. getProcessor from
		// IProcessorWizard is left to subclasses.
		setDefaultImageName(DEFAULT_IMAGE_NAME);
	}
}
