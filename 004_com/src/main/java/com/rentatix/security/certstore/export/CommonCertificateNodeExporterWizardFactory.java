/*
 * Base wizard factory. Subclasses construct the node exporter wizard, and basicCreateInstance then
 * attaches the ICertificateNode found under the "node" argument, so the node is set before the
 * wizard is returned.
 */
package com.rentatix.security.certstore.export;

import com.rentatix.claptz.common.wizard.CommonWizardFactory;
import com.rentatix.claptz.common.wizard.IWizard;
import com.rentatix.security.certstore.ICertificateNode;

import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

public abstract class CommonCertificateNodeExporterWizardFactory extends
		CommonWizardFactory {

	@Override
	protected IWizard basicCreateInstance(IArgs args)
			throws ObjectCreationException {
		CommonCertificateNodeExporterWizard wizard = basicCreateCertificateNodeExporterWizard(args);
		wizard.setNode((ICertificateNode) args.get("node")); //$NON-NLS-1$
		return wizard;
	}

	protected abstract CommonCertificateNodeExporterWizard basicCreateCertificateNodeExporterWizard(
			IArgs args) throws ObjectCreationException;

}
