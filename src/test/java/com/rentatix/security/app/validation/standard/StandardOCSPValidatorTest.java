package com.rentatix.security.app.validation.standard;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import de.obvara.processor.model.IProcessor;
import de.obvara.security.app.validation.IValidationContext;
import de.obvara.security.app.validation.IValidationContextFactory;
import de.obvara.security.app.validation.ValidationContextFactory;
import de.obvara.security.app.validation.common.ValidationContext;
import de.obvara.security.app.validation.commonpki.CommonPKIValidationContextFactory;
import de.obvara.security.app.validation.commonpki.TestPki;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.provider.BouncyCastleProviderInstaller;
import de.obvara.tools.functor.Args;

import org.junit.jupiter.api.Test;

/**
 * The OCSP check of one certificate, run inside a caller's validation context.
 */
class StandardOCSPValidatorTest {

	@Test
	void callersValidationContextIsCurrentAgainAfterTheCheck() throws Exception {
		new BouncyCastleProviderInstaller().install();
		IValidationContextFactory installed = ValidationContextFactory.get();
		ValidationContextFactory.set(CommonPKIValidationContextFactory.get());
		try (TestPki pki = new TestPki()) {
			IValidationContext callers = ValidationContextFactory.get().createValidationContext(Args.create());
			IProcessor<?> validator = (IProcessor<?>) new StandardOCSPValidatorFactory().createInstance(
					Args.createNamed("certificate", CertificateTools.wrapJavaCert(pki.issue("OCSP", false))));
			assertNotNull(validator.getResult());
			assertSame(callers, ValidationContext.getCurrent());
		} finally {
			ValidationContext.setCurrent(null);
			ValidationContextFactory.set(installed);
		}
	}
}
