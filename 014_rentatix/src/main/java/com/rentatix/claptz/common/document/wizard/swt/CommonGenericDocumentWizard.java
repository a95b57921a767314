package com.rentatix.claptz.common.document.wizard.swt;

import com.rentatix.claptz.common.wizard.IWizardFactory;

import de.obvara.tools.functor.IArgs;

/**
 * A document wizard with nothing of its own: the pages come from the wizards it adds and the
 * arguments declared by its factory and the target factory.
 */
public class CommonGenericDocumentWizard extends CommonDocumentWizard {

	public CommonGenericDocumentWizard(IWizardFactory factory, IArgs args) {
		super(factory, args);
	}
}
