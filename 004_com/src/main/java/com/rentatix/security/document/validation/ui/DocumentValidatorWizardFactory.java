/*
 * Creates a new DocumentValidatorWizard on each call, handing it this factory and the creation
 * arguments, and reports DocumentValidatorFactory's ID as its target factory.
 */
package com.rentatix.security.document.validation.ui;

import com.rentatix.claptz.common.wizard.IWizard;
import com.rentatix.security.document.validation.DocumentValidatorFactory;

import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * The factory for {@link DocumentValidatorWizard} components creating instances
 * of {@link DocumentValidatorWizard}
 * 
 */
public class DocumentValidatorWizardFactory extends CommonDocumentValidatorWizardFactory {

	/**
	 * The id of {@link DocumentValidatorWizardFactory}
	 */
	static public final String ID = DocumentValidatorWizardFactory.class.getName();

	public DocumentValidatorWizardFactory() {
		super();
	}

	@Override
	protected IWizard basicCreateInstance(IArgs args) throws ObjectCreationException {
		// Passing this as the factory lets the wizard reach back to its creator; args go through
		// unchanged.
		return new DocumentValidatorWizard(this, args);
	}

	/**
	 * Links this UI factory to the validator factory by ID rather than by instance.
	 */
	public String getTargetFactoryId() {
		return DocumentValidatorFactory.ID;
	}
}
