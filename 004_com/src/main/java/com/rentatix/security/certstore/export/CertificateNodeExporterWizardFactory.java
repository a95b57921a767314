/*
 * Supplies wizards for a certificate node by double dispatch. The object under the "node" argument
 * is the dispatch target and "ExporterWizard" is the method name, and CommonDispatchingFactory
 * resolves the call.
 */
package com.rentatix.security.certstore.export;

import com.rentatix.claptz.common.wizard.IWizard;
import com.rentatix.claptz.common.wizard.IWizardFactory;

import de.obvara.tools.factory.CommonDispatchingFactory;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.IArgs;

public class CertificateNodeExporterWizardFactory extends
		CommonDispatchingFactory implements IWizardFactory {

	public static final String ID = CertificateNodeExporterWizardFactory.class
			.getName();

	public static final String METHOD_EXPORTERWIZARD = "ExporterWizard"; //$NON-NLS-1$

	protected Object getDoubleDispatchTarget(IArgs args) throws Exception {
		return args.get("node"); //$NON-NLS-1$
	}

	protected String getMethodName() {
		return METHOD_EXPORTERWIZARD;
	}

	@Override
	public IFactory getTargetFactory() {
		// not implemented
		return null;
	}

	/**
	 * Results are declared as IWizard, matching the IWizardFactory role.
	 */
	public Class getResultType() {
		return IWizard.class;
	}

}
