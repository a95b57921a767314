/*
 * Abstract base for document validator wizards that forwards the factory and arguments to
 * CommonWizard and sets icons/quill as the default image.
 */
package com.rentatix.security.document.validation.ui;

import com.rentatix.claptz.common.wizard.IWizardFactory;
import com.rentatix.claptz.common.wizard.swt.CommonWizard;

import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;

public abstract class CommonDocumentValidatorWizard extends CommonWizard implements
		IDocumentValidatorWizard {

	private final static String DEFAULT_IMAGE_NAME = "icons/quill";

	@SuppressWarnings("unused")
	private IMessageBundle Msg = PACKAGE.Messages;

	public CommonDocumentValidatorWizard(IWizardFactory factory, IArgs args) {
		super(factory, args);

		setDefaultImageName(DEFAULT_IMAGE_NAME);
	}
}
