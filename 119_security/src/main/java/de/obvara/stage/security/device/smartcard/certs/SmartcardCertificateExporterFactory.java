package de.obvara.stage.security.device.smartcard.certs;

import de.obvara.processor.common.CommonProcessor;
import de.obvara.processor.common.CommonProcessorFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * Factory that supplies a processor for exporting certificates from a
 * Smartcard.
 */
public class SmartcardCertificateExporterFactory extends
		CommonProcessorFactory {
	/**
	 * the fully qualified name of the class. This can be used to identify the
	 * factory globally.
	 */
	public static final String ID = SmartcardCertificateExporterFactory.class
			.getName();

	/**
	 * Message bundle shared by this package.
	 */
	public static final IMessageBundle Msg = PACKAGE.Messages;

	public SmartcardCertificateExporterFactory() {
		super();
	}

	@Override
	protected CommonProcessor basicCreateInstance(IArgs parameters)
			throws ObjectCreationException {
		// Parameters are ignored here; the exporter reads its arguments when it runs.
		return new SmartcardCertificateExporter(this);
	}

}
