package com.rentatix.security.certificate.export;

import com.rentatix.claptz.common.wizard.CommonWizardFactory;
import com.rentatix.claptz.common.wizard.IWizard;

import de.obvara.tools.functor.IArgs;

/**
 * Creates {@link ExportCertificateWizard}s.
 */
public class ExportCertificateWizardFactory extends CommonWizardFactory {

	public static final String ID = ExportCertificateWizardFactory.class.getName();

	@Override
	protected IWizard basicCreateInstance(IArgs args) {
		// Each call creates a new wizard bound to this factory and to the call arguments.
		return new ExportCertificateWizard(this, args);
	}
}
