package com.rentatix.security.certstore.export;

import de.obvara.security.certificate.provider.keystore.KeyStoreFacade;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.IArgs;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Creates the exporter writing the certificate to a file: PEM where the file name ends in
 * ".pem", DER otherwise.
 */
public class CertificateFileExporterFactory extends StreamCertificateExporterFactory {

	public static final String ID = CertificateFileExporterFactory.class.getName();

	/**
	 * Writes the encoded certificate, in PEM form for a ".pem" target.
	 */
	public static class CertificateFileExporter extends StreamCertificateExporter {

		public CertificateFileExporter(IFactory factory) {
			super(factory);
		}

		@Override
		protected void write(OutputStream out) throws Exception {
			byte[] encoded = getCertificate().getEncoded();
			// The locator decides the format. A target that is not PEM gets the raw DER encoding.
			if (KeyStoreFacade.isPEM(getLocator())) {
				// Lines hold 64 characters and end in "\n". For example, a 900-byte certificate
				// gives 1200 characters: 18 full lines and one of 48. The encoder adds no final
				// newline, so one is written before the END line.
				String base64 = Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII)) //$NON-NLS-1$
						.encodeToString(encoded);
				encoded = ("-----BEGIN CERTIFICATE-----\n" + base64 + "\n-----END CERTIFICATE-----\n") //$NON-NLS-1$ //$NON-NLS-2$
						.getBytes(StandardCharsets.US_ASCII);
			}
			out.write(encoded);
		}
	}

	@Override
	protected StreamCertificateExporter basicCreateStreamExporter(IArgs args) {
		return new CertificateFileExporter(this);
	}
}
