package de.obvara.security.openssl;

import java.io.IOException;
import java.security.cert.X509Certificate;

import org.bouncycastle.openssl.jcajce.JcaMiscPEMGenerator;
import org.bouncycastle.util.io.pem.PemGenerationException;
import org.bouncycastle.util.io.pem.PemObject;
import org.bouncycastle.util.io.pem.PemObjectGenerator;

/**
 * Generates the PEM object ("CERTIFICATE") of an X.509 certificate.
 */
public class PEMCertificateGenerator implements PemObjectGenerator {

	private final X509Certificate certificate;

	public PEMCertificateGenerator(X509Certificate certificate) {
		super();
		this.certificate = certificate;
	}

	@Override
	public PemObject generate() throws PemGenerationException {
		try {
			return new JcaMiscPEMGenerator(certificate).generate();
		} catch (IOException e) {
			// The Bouncy Castle generator throws IOException, but PemObjectGenerator.generate may
			// only throw PemGenerationException, so it is wrapped with the cause kept.
			throw new PemGenerationException(e.getMessage(), e);
		}
	}

}
