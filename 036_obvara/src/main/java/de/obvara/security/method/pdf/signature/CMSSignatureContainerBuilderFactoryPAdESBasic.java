/*
 * Singleton container-builder factory that adds a fixed set of attribute providers on top of the
 * common CMS preparation. Certificate inclusion follows the args. Signing-time, timestamp and
 * signing-certificate providers are added every time. Revocation-info archival and
 * attribute-certificate providers are added only when the args request validation data or supply
 * attribute certificates.
 */
package de.obvara.security.method.pdf.signature;

import de.obvara.security.app.timestamp.ITimestampCreator;
import de.obvara.security.certificate.IX509AttributeCertificate;
import de.obvara.security.method.cms.attribute.encoder.AttributeCertificatesEncoder;
import de.obvara.security.method.cms.attribute.encoder.RevocationInfoArchivalEncoder;
import de.obvara.security.method.cms.attribute.encoder.SigningCertificateEncoder;
import de.obvara.security.method.cms.attribute.encoder.SigningTimeEncoder;
import de.obvara.security.method.cms.attribute.encoder.TimestampEncoder;
import de.obvara.security.method.cms.signature.CommonCMSSignatureContainerBuilderFactory;
import de.obvara.security.method.cms.signature.ICMSSignatureContainerBuilder;
import de.obvara.security.method.common.signature.AdESSignerTools;
import de.obvara.security.signature.ValidationDataOptions;
import de.obvara.tools.component.SingletonClass;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.Collection;

@SingletonClass
public class CMSSignatureContainerBuilderFactoryPAdESBasic extends
		CommonCMSSignatureContainerBuilderFactory {

	@SuppressWarnings("hiding")
	private static final CMSSignatureContainerBuilderFactoryPAdESBasic INSTANCE = new CMSSignatureContainerBuilderFactoryPAdESBasic();

	/**
	 * Returns the one shared instance that the class keeps.
	 */
	public static CMSSignatureContainerBuilderFactoryPAdESBasic get() {
		return INSTANCE;
	}

    public String getLabel() {
        return "CMS for PAdES Basic";
    }

    @Override
    protected void prepareCMSSigner(final ICMSSignatureContainerBuilder builder, final IArgs args)
			throws ObjectCreationException {
		// The common preparation runs first; the providers below are then added in this order.
		super.prepareCMSSigner(builder, args);
		builder.setIncludeCertificates(AdESSignerTools.isIncludeCertificates(args));
		// Always add a SigningTime attribute
		builder.addAttributeProvider(new SigningTimeEncoder());
		final ValidationDataOptions validationDataOptions = AdESSignerTools.getValidationDataOptions(args);
		// Revocation data is archived only when the options ask for it, and the encoder is set not
		// to treat errors as failures.
		if (validationDataOptions.isAddValidationData()) {
			final RevocationInfoArchivalEncoder validationDataAppender = new RevocationInfoArchivalEncoder();
			validationDataAppender.setValidationDataOptions(validationDataOptions);
			validationDataAppender.setFailOnError(false);
			builder.addAttributeProvider(validationDataAppender);
		}
		final ITimestampCreator tsService = AdESSignerTools.createTimestampCreator(args);
		// Added whatever createTimestampCreator returns; how a missing creator is handled is left
		// to TimestampEncoder.
		builder.addAttributeProvider(new TimestampEncoder(tsService));
		final Collection<IX509AttributeCertificate> attrCerts = AdESSignerTools.getAttributeCertificates(args);
		// An empty collection adds no attribute-certificate provider.
		if (!attrCerts.isEmpty()) {
			builder.addAttributeProvider(new AttributeCertificatesEncoder(attrCerts));
		}
		builder.addAttributeProvider(new SigningCertificateEncoder());
    }

}
