package de.obvara.security.method.cms.signature;

import de.obvara.security.app.signature.ISigner;
import de.obvara.security.app.timestamp.ITimestampCreator;
import de.obvara.security.app.validation.IValidationDataCollector;
import de.obvara.security.certificate.IX509AttributeCertificate;
import de.obvara.security.method.cms.attribute.encoder.AttributeCertificatesEncoder;
import de.obvara.security.method.cms.attribute.encoder.SigningCertificateEncoder;
import de.obvara.security.method.cms.attribute.encoder.SigningTimeEncoder;
import de.obvara.security.method.cms.attribute.encoder.TimestampEncoder;
import de.obvara.security.method.cms.validation.CMSValidationDataExtender;
import de.obvara.security.method.common.signature.AdESSignerTools;
import de.obvara.security.signature.ValidationDataOptions;
import de.obvara.tools.adapter.AdapterTools;
import de.obvara.tools.component.SingletonProvider;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.servicelocator.ServiceLocator;

import java.util.Collection;

/**
 * A factory to create initialized
 * {@link de.obvara.security.method.cms.signature.ICMSSignatureContainerBuilder} instances for the generation of
 * CMS without restriction to a specific target profile
 * <p>
 * In detail this means:
 * <ul>
 * <li>add SigningTime attribute to signer
 * <li>add signature timestamp if a timestamp creator is supplied (optional)
 * <li>add attribute certificates (optional)
 * <li>add SigningCertificate attribute to signer
 * <li>add validation data (optional)
 * </ul>
 */
@SingletonProvider
public class CMSSignatureContainerBuilderFactoryGeneric extends CommonCMSSignatureContainerBuilderFactory {

	/**
	 * Returns the instance registered with the service locator.
	 */
	public static CMSSignatureContainerBuilderFactoryGeneric get() {
		return ServiceLocator.get().get(CMSSignatureContainerBuilderFactoryGeneric.class);
	}

	@Override
	public String getLabel() {
		return "CMS";
	}

	@Override
	protected void prepareCMSSigner(ICMSSignatureContainerBuilder cmsBuilder, IArgs args) throws ObjectCreationException {
		super.prepareCMSSigner(cmsBuilder, args);

		cmsBuilder.setIncludeCertificates(AdESSignerTools.isIncludeCertificates(args));

		// start with required signed attribute SigningTime
		//
		cmsBuilder.addAttributeProvider(new SigningTimeEncoder());

		// timestamp
		//
		ITimestampCreator tsService = AdESSignerTools.createTimestampCreator(args);
		// Unlike CAdES the encoder is always added, even when the creator is null, and the
		// timestamp is never enforced.
		cmsBuilder.addAttributeProvider(new TimestampEncoder(tsService));

		// we may add attribute certificates to the signature
		//
		Collection<IX509AttributeCertificate> signerAttrCertificates = AdESSignerTools.getAttributeCertificates(args);
		if (!signerAttrCertificates.isEmpty()) {
			// Here attribute certificates go into an AttributeCertificates attribute, not
			// SignerAttributesV2 as in the CAdES factory.
			cmsBuilder.addAttributeProvider(new AttributeCertificatesEncoder(signerAttrCertificates));
		}
		// SigningCertificate is added last here, after the optional attributes, unlike the CAdES
		// factory where it comes first.
		cmsBuilder.addAttributeProvider(new SigningCertificateEncoder());

		// extended validation data
		//
		final ISigner digestSigner = cmsBuilder.getSigner();
		ValidationDataOptions validationDataOptions = AdESSignerTools.getValidationDataOptions(args);
		if (validationDataOptions.isAddValidationData()) {
			CMSValidationDataExtender validationDataExtender = new CMSValidationDataExtender();
			validationDataExtender.setValidationDataOptions(validationDataOptions);
			// Collection errors are not fatal; the signature is produced without that data.
			validationDataExtender.setFailOnError(false);
			validationDataExtender.setValidationDataCollector(() -> AdapterTools
					.getAdapter(digestSigner, IValidationDataCollector.class, null));
			cmsBuilder.addPostProcessor(validationDataExtender);
		}

	}
}
