package de.obvara.stage.security.device.smartcard.certs;

import com.rentatix.security.certificate.export.certificate.CertificateExporterFactory;

import de.obvara.processor.common.CommonProcessor;
import de.obvara.security.smartcard.certificate.SmartcardAllCertificateProvider;
import de.obvara.stage.security.device.smartcard.certs.ui.ISmartcardCertificateProcessor;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.functor.IArgs;

/**
 * Exports certificates from a Smartcard
 */
public class SmartcardCertificateExporter extends CommonProcessor implements
		ISmartcardCertificateProcessor {

	public SmartcardCertificateExporter(IFactory factory) {
		super(factory);
	}

	/**
	 * Passes a copy of this processor's arguments to the generic certificate exporter, with
	 * "certificateStore" set to a provider that supplies every smartcard certificate. ok() runs
	 * only when perform returns normally.
	 */
	protected void basicRun() throws Exception {
		IArgs args = getArgs().copy();
		args.put("certificateStore", //$NON-NLS-1$
				new SmartcardAllCertificateProvider());
		FunctorTools.perform(CertificateExporterFactory.ID, args);
		ok();
	}

}
