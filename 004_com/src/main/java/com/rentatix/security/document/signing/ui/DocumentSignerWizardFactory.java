/*
 * Creates DocumentSignerWizard instances, handing over itself and the given args. ID, the fully
 * qualified class name, identifies the factory.
 */
package com.rentatix.security.document.signing.ui;

import com.rentatix.claptz.common.wizard.CommonWizardFactory;
import com.rentatix.claptz.common.wizard.IWizard;

import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

public class DocumentSignerWizardFactory extends CommonWizardFactory {

	public final static String ID = DocumentSignerWizardFactory.class.getName();

	@Override
	protected IWizard basicCreateInstance(IArgs args)
			throws ObjectCreationException {
		return new DocumentSignerWizard(this, args);
	}

}
