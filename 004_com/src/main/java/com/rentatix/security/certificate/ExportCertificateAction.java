/*
 * Exports the certificate shown in the current CertificateViewer by starting the certificate
 * exporter wizard with it.
 */
package com.rentatix.security.certificate;

import com.rentatix.application.contribution.WidgetContributionTools;
import com.rentatix.claptz.common.wizard.WizardTools;
import com.rentatix.security.certificate.export.certificate.CertificateExporterFactory;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.tools.action.Action;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorException;
import de.obvara.tools.functor.IFunctorCall;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

/**
 * Always enabled and never checked, so it is offered whenever it is contributed.
 */
public class ExportCertificateAction extends Action {

	/**
	 * The localized message bundle from resources.
	 */
	private static final IMessageBundle Msg = PACKAGE.Messages;
	/**
	 * The static ILogger instance.
	 */
	private static final ILogger Log = PACKAGE.Log;

	public boolean isChecked(IFunctorCall call) {
		return false;
	}

	public boolean isEnabled(IFunctorCall call) {
		return true;
	}

	public Object perform(IFunctorCall call) {
		// The call's context must be a CertificateViewer, since it is cast without a check.
		IX509Certificate certificate = ((CertificateViewer) WidgetContributionTools
				.getContext(call)).getCertificate();

		try {
			Args args = Args.create();
			// Forwarded under the same ARG_CERTIFICATE key the viewer uses, for the exporter to
			// read.
			args.put(CertificateViewer.ARG_CERTIFICATE, certificate);
			WizardTools.processProcessorFactoryId(
					CertificateExporterFactory.ID, args);
		} catch (FunctorException e) {
			// A FunctorException from the wizard is only logged; perform returns null in every
			// case.
			Log.log(Level.WARN, e.getMessage(), e);
		}
		return null;
	}
}
