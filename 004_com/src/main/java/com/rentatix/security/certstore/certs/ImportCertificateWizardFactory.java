/*
 * Creates an ImportCertificateWizard for the given args with an empty window title, and exposes
 * its class name as ID.
 */
package com.rentatix.security.certstore.certs;

import com.rentatix.claptz.common.wizard.CommonWizardFactory;
import com.rentatix.claptz.common.wizard.IWizard;

import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * A factory for the {@link ImportCertificateWizard}.
 * 
 */
public class ImportCertificateWizardFactory extends CommonWizardFactory {
	public static final String ID = ImportCertificateWizardFactory.class.getName();

	@Override
	protected IWizard basicCreateInstance(IArgs args) throws ObjectCreationException {
		ImportCertificateWizard wizard = new ImportCertificateWizard(this, args);
		wizard.setWindowTitle(""); //$NON-NLS-1$
		return wizard;
	}
}
