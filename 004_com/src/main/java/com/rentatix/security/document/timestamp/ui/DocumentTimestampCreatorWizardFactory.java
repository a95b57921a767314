package com.rentatix.security.document.timestamp.ui;

import com.rentatix.claptz.common.wizard.CommonWizardFactory;
import com.rentatix.claptz.common.wizard.IWizard;

import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * A {@link DocumentTimestampCreatorWizard} factory
 * 
 */
public class DocumentTimestampCreatorWizardFactory extends CommonWizardFactory {

	/**
	 * The fully qualified class name is the lookup id.
	 */
	public static final String ID = DocumentTimestampCreatorWizardFactory.class
			.getName();

	/**
	 * Constructs a wizard, initialized with the arguments <code>args</code>.
	 * 
	 * @param args
	 *            The arguments to initialize the wizard with.
	 * 
	 * @return An initialized wizard.
	 * @throws ObjectCreationException
	 */
	@Override
	protected IWizard basicCreateInstance(IArgs args)
			throws ObjectCreationException {
		// Creates a new wizard for each call, holding the given args.
		return new DocumentTimestampCreatorWizard(this, args);
	}
}
