/*
 * Checks the signer's certificate by OCSP as a preprocessing stage of a signing processor.
 * basicRun takes the first certificate of the ISigner's certificate path and asks the functor
 * registered under OCSPValidatorFactory.ID for its status. An undefined, unknown or revoked status
 * becomes a CertificateValidationException.
 */
package com.rentatix.security.app.validation.signing;

import com.rentatix.claptz.common.processor.CommonPreprocessor;
import com.rentatix.security.app.validation.OCSPValidatorFactory;
import com.rentatix.security.device.common.signing.IStageSignerPreprocessor;

import de.obvara.security.app.signature.ISigner;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.validation.IVSOCSP;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.FunctorTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;

public class CertificateOCSPPreprocessor extends CommonPreprocessor
		implements IStageSignerPreprocessor {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public CertificateOCSPPreprocessor(IFactory factory) {
		super(factory);
	}

	@Override
	protected void basicRun() throws Exception {
		IX509PublicKeyCertificate[] pathCerts = getBaseProcessor().getCertificatePath();
		// Index 0 is taken as the signing certificate; a null or empty path yields null, which is
		// still passed on under the "certificate" key.
		IX509PublicKeyCertificate signCert = (pathCerts==null||pathCerts.length==0)?null:pathCerts[0];
		
		IArgs ocspArgs = Args.create();
		ocspArgs.put("certificate", signCert);
		IVSOCSP response = (IVSOCSP) FunctorTools.perform(OCSPValidatorFactory.ID,ocspArgs);

		// The three status checks run in this order, so a response that reports more than one
		// fails with the first matching message; ok() is reached only when all three are false.
		if (response.isUndefined()){
			throw new CertificateValidationException(Msg.getString("CertificateOCSPPreprocessor.ErrorSignerCertificateUndefined"));
		}
		if(response.isUnknown()) {
			throw new CertificateValidationException(Msg.getString("CertificateOCSPPreprocessor.ErrorSignerCertificateUnknown"));				
		}
		if(response.isInvalid()) {
			throw new CertificateValidationException(Msg.getString("CertificateOCSPPreprocessor.ErrorSignerCertificateRevoked"));				
		}
		ok();
	}

	@Override
	public ISigner getBaseProcessor() {
		return (ISigner) super.getBaseProcessor();
	}
}
