package com.rentatix.security.certstore.export;

import com.rentatix.security.certificate.export.ICertificateExporter;
import com.rentatix.security.certificate.export.IKeyAccess;

import de.obvara.processor.common.CommonProcessor;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.tools.factory.IFactory;

/**
 * Base of certificate exporters: the certificate to export and, where available, access to its
 * private key, both taken from the call arguments.
 */
public abstract class CommonCertificateExporter extends CommonProcessor implements
		ICertificateExporter {

	public static final String ARG_CERTIFICATE = "certificate"; //$NON-NLS-1$

	/**
	 * This holds an IKeyAccess, not a key. The key is unlocked only when an exporter asks for it
	 * with a secret.
	 */
	public static final String ARG_PRIVATEKEY = "privateKey"; //$NON-NLS-1$

	protected CommonCertificateExporter(IFactory factory) {
		super(factory);
	}

	/**
	 * The certificate given in the "certificate" argument.
	 */
	public IX509Certificate getCertificate() {
		// The cast is unchecked. A value of another type under "certificate" fails here with a
		// ClassCastException.
		return (IX509Certificate) getArgs().get(ARG_CERTIFICATE, null);
	}

	/**
	 * The private key access given in the "privateKey" argument; null if there is none.
	 */
	public IKeyAccess getKeyAccess() {
		return (IKeyAccess) getArgs().get(ARG_PRIVATEKEY, null);
	}
}
