/*
 * Supplies two values to CommonDispatchingFactory: the document type named in the "documentType"
 * argument as the dispatch target, and "WizardCreator" as the method name. It declares IWizard as
 * the result type.
 */
package com.rentatix.application.document.processor;

import com.rentatix.claptz.common.wizard.IWizard;
import com.rentatix.claptz.common.wizard.IWizardFactory;

import de.obvara.document.common.DocumentTools;
import de.obvara.tools.factory.CommonDispatchingFactory;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.IArgs;

public class DocumentCreatorWizardFactory extends CommonDispatchingFactory implements IWizardFactory {
	public static final String METHOD_WIZARDCREATOR = "WizardCreator"; //$NON-NLS-1$

	@Override
	protected Object getDoubleDispatchTarget(IArgs args) throws Exception {
		// Returns null when no document type matches the argument, because null is the default
		// passed in.
		return DocumentTools.getDocumentType(args, "documentType", null); //$NON-NLS-1$
	}

	@Override
	protected String getMethodName() {
		return METHOD_WIZARDCREATOR;
	}

	@Override
	public IFactory getTargetFactory() {
		return null;
	}

	@Override
	public Class getResultType() {
		return IWizard.class;
	}
}
