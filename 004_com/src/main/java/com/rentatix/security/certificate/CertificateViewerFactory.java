/*
 * Builds CertificateViewer dialogs, resolving the certificate named in the arguments before
 * handing the viewer back.
 */
package com.rentatix.security.certificate;

import com.rentatix.application.processor.DialogProcessor;
import com.rentatix.application.processor.DialogProcessorFactory;

import de.obvara.security.certificate.provider.CertificateProvider;
import de.obvara.security.certificate.provider.CertificateProviderTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

public class CertificateViewerFactory extends DialogProcessorFactory {
	/**
	 * The localized message bundle from resources.
	 */
	private static final IMessageBundle Msg = PACKAGE.Messages;
	/**
	 * The static ILogger instance.
	 */
	private static final ILogger Log = PACKAGE.Log;

	/**
	 * The factory id.
	 */
	public static final String ID = CertificateViewerFactory.class.getName();

	/**
	 * Looks up the certificate under ARG_CERTIFICATE with the default CertificateProvider; any
	 * exception during that lookup is logged at WARN and null is returned, so callers get no
	 * viewer rather than one without a certificate.
	 */
	protected DialogProcessor basicCreateDialogProcessor(IArgs args) {
		CertificateViewer factory = new CertificateViewer(this);
		try {
			factory.setCertificate(CertificateProviderTools.getCertificate(
					args, CertificateViewer.ARG_CERTIFICATE,
					CertificateProvider.get()));

			return factory;
		} catch (Exception e) {
			Log.log(Level.WARN, e.getMessage(), e);
			return null;
		}
	}
}
