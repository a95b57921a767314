/*
 * Concrete validator wizard that adds a reference time page when it starts.
 */
package com.rentatix.security.document.validation.ui;

import com.rentatix.claptz.common.wizard.IWizardFactory;

import de.obvara.tools.functor.IArgs;

public class DocumentValidatorWizard extends CommonDocumentValidatorWizard {

	public DocumentValidatorWizard(IWizardFactory factory, IArgs args) {
		super(factory, args);
	}

	@Override
	protected void basicStart() {
		// The page is added before super.basicStart runs, so it is present when the base start
		// logic executes.
		addPage(new ReferenceTimePage());
		super.basicStart();
	}

}
