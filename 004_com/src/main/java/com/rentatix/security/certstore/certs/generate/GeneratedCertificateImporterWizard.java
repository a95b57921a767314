/*
 * Multi-page wizard that collects subject data, properties, usage and password for a generated
 * certificate, with the nested signer-selection wizard added after the four pages. On finish, the
 * signer spec from the nested wizard's args is copied into this wizard's args under the same role,
 * so the importer can resolve it. basicPerformFinish depends on basicStart having created the
 * nested wizard.
 */
package com.rentatix.security.certstore.certs.generate;

import com.rentatix.claptz.common.wizard.IWizardFactory;
import com.rentatix.claptz.common.wizard.WizardTools;
import com.rentatix.claptz.common.wizard.swt.CommonWizard;

import de.obvara.tools.exception.TunnelingException;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.functor.IArgs;

public class GeneratedCertificateImporterWizard extends CommonWizard {

	private CertificateSignerSelectionWizard certificateSignerSelectionWizard;

	public GeneratedCertificateImporterWizard(IWizardFactory factory,
			IArgs args) {
		super(factory, args);
		setDefaultImageName("icons/certificate");
	}

	@Override
	protected boolean basicPerformFinish() {
		// take over the signer selected in the nested wizard
		String role = certificateSignerSelectionWizard.getChildRole();
		// A null default is used when the nested args hold no spec under the role.
		InstanceSpec spec = InstanceSpec.get(
				certificateSignerSelectionWizard.getArgs(),
				role, Object.class, null);

		InstanceSpec.put(getArgs(), role, spec);
		return super.basicPerformFinish();
	}

	@Override
	protected void basicStart() {
		super.basicStart();
		addPage(new CertificateDataPage());
		addPage(new CertificatePropertiesPage());
		addPage(new CertificateUsagePage());
		addPage(new CertificatePasswordPage());
		// Creation failures are wrapped in an unchecked TunnelingException because basicStart
		// declares no checked exceptions.
		try {
			certificateSignerSelectionWizard = (CertificateSignerSelectionWizard) WizardTools
					.createWizard(
							CertificateSignerSelectionWizardFactory.ID,
							getArgs());
		} catch (Exception e) {
			throw new TunnelingException(e);
		}
		addWizard(certificateSignerSelectionWizard);
	}
}
