package com.rentatix.security.document.decryption.ui;

import com.rentatix.claptz.common.document.wizard.swt.CommonDocumentWizard;
import com.rentatix.claptz.common.wizard.IWizardFactory;

import de.obvara.tools.functor.IArgs;

/**
 * Base of wizards decrypting the document given in the "document" argument.
 */
public abstract class CommonDocumentDecryptorWizard extends CommonDocumentWizard {

	private static final String DEFAULT_IMAGE_NAME = "icons/lock"; //$NON-NLS-1$

	protected CommonDocumentDecryptorWizard(IWizardFactory factory, IArgs args) {
		super(factory, args);
		// The lock icon becomes the default image of every decryption wizard. A subclass can set
		// another one after calling this constructor.
		setDefaultImageName(DEFAULT_IMAGE_NAME);
	}
}
