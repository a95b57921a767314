package com.rentatix.security.certificate.export;

import com.rentatix.claptz.common.wizard.IWizardFactory;
import com.rentatix.claptz.common.wizard.swt.ProcessorFactorySelectionPage;
import com.rentatix.claptz.common.wizard.swt.ProcessorFactorySelectionWizard;

import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;

/**
 * Lets the user pick the certificate exporter (the export "device"); the choice is stored under
 * the "device" argument. The exporters offered come from the "availableCertificateExporters"
 * argument if given, otherwise all registered {@link ICertificateExporter}s.
 */
public class ExportCertificateWizard extends ProcessorFactorySelectionWizard {

	public static final String ARG_DEVICE = "device"; //$NON-NLS-1$

	public static final String ARG_AVAILABLECERTIFICATEEXPORTERS = "availableCertificateExporters"; //$NON-NLS-1$

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public ExportCertificateWizard(IWizardFactory factory, IArgs args) {
		super(factory, args);
		// The chosen exporter is stored under "device", which is the argument CertificateExporter
		// reads to find what to run.
		setChildRole(ARG_DEVICE);
		setProcessorFactorySelectorArgName(ARG_AVAILABLECERTIFICATEEXPORTERS);
		setDefaultImageName("icons/certificate"); //$NON-NLS-1$
	}

	@Override
	protected void basicStart() {
		// No choice to make when an exporter is preset or only one is offered.
		if (getSelectionFactory(getArgs()) == null && getProcessorFactories().length != 1) {
			ProcessorFactorySelectionPage page = new ProcessorFactorySelectionPage(
					"ExportCertificateSelectionPage"); //$NON-NLS-1$
			page.setTitle(Msg.getString("ExportCertificateWizard.Title")); //$NON-NLS-1$
			page.setDescription(Msg.getString("ExportCertificateWizard.Description")); //$NON-NLS-1$
			page.setFactories(getProcessorFactories());
			// The page cannot be skipped. Without a choice, CertificateExporter has no "device"
			// and fails.
			page.setMayBeSkipped(false);
			addPage(page);
		}
		super.basicStart();
	}

	@Override
	public IFactory[] getStandardProcessorFactories() {
		// These are the exporters offered when no "availableCertificateExporters" argument narrows
		// the list.
		return Outlet.get().lookupFactories(ICertificateExporter.class);
	}
}
