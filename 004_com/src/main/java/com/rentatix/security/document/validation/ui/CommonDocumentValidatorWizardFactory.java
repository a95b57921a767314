/*
 * Abstract base for validator wizard factories, adding nothing beyond its two supertypes.
 */
package com.rentatix.security.document.validation.ui;

import com.rentatix.claptz.common.wizard.CommonWizardFactory;

public abstract class CommonDocumentValidatorWizardFactory extends CommonWizardFactory implements
		IDocumentValidatorWizardFactory {

	public CommonDocumentValidatorWizardFactory() {
		super();
	}
}
