/*
 * Checks that the signer's certificate is within its validity period before signing. The first
 * certificate of the ISigner's path goes to CertificatePeriodValidator, and any error aborts the
 * stage with a CertificateValidationException whose message summarises the result.
 */
package com.rentatix.security.app.validation.signing;

import com.rentatix.claptz.common.processor.CommonPreprocessor;
import com.rentatix.security.device.common.signing.IStageSignerPreprocessor;

import de.obvara.security.app.signature.ISigner;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.common.CertificatePeriodValidator;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.validation.IValidationResult;
import de.obvara.tools.validation.ValidationTools;

public class CertificateValidityPreprocessor extends CommonPreprocessor
		implements IStageSignerPreprocessor {
	
	public CertificateValidityPreprocessor(IFactory factory) {
		super(factory);
	}

	@Override
	protected void basicRun() throws Exception {
		IX509PublicKeyCertificate[] pathCerts = getBaseProcessor().getCertificatePath();
		IX509PublicKeyCertificate signCert = (pathCerts==null||pathCerts.length==0)?null:pathCerts[0];

		// With no certificate (null or empty path) the period check is skipped and the stage still
		// ends with ok().
		if(signCert!=null){
			CertificatePeriodValidator certValidator = new CertificatePeriodValidator();
			IValidationResult result = certValidator.validate(signCert);
			if (result.hasError()){
				String summary = ValidationTools.getSummary(result, 30);
				throw new CertificateValidationException(summary);
			}
		}
		ok();
	}

	@Override
	public ISigner getBaseProcessor() {
		// Narrowed to ISigner so basicRun can call getCertificatePath.
		return (ISigner) super.getBaseProcessor();
	}
}
