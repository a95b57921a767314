/*
 * Singleton container-builder factory for PAdES baseline signatures. It marks the digest signer as
 * PAdES and fills the CMS builder with attribute providers and post-processors chosen from the
 * args. A signing-certificate provider is always added, while policy, commitment-type and
 * signer-attribute providers follow only when the args supply them. The conformance level decides
 * whether a timestamp provider is added and whether a timestamp is enforced. Post-processors can
 * then append validation data and review the result against the signature policy.
 */
package de.obvara.security.method.pdf.signature;

import de.obvara.security.app.signature.ISigner;
import de.obvara.security.app.signature.SignatureContainerEntryReviewer;
import de.obvara.security.app.timestamp.ITimestampCreator;
import de.obvara.security.app.validation.IReviewer;
import de.obvara.security.app.validation.IValidationDataCollector;
import de.obvara.security.certificate.IX509AttributeCertificate;
import de.obvara.security.method.cms.attribute.encoder.CommitmentTypeIndicationEncoder;
import de.obvara.security.method.cms.attribute.encoder.SignaturePolicyIdentifierEncoder;
import de.obvara.security.method.cms.attribute.encoder.SignerAttributesV2Encoder;
import de.obvara.security.method.cms.attribute.encoder.SigningCertificateEncoder;
import de.obvara.security.method.cms.attribute.encoder.TimestampEncoder;
import de.obvara.security.method.cms.signature.CommonCMSSignatureContainerBuilderFactory;
import de.obvara.security.method.cms.signature.ICMSSignatureContainerBuilder;
import de.obvara.security.method.cms.validation.ResultValidationDataAppender;
import de.obvara.security.method.common.signature.AdESEnvironment;
import de.obvara.security.method.common.signature.AdESSignerTools;
import de.obvara.security.signature.ISignatureEntry;
import de.obvara.security.signature.ValidationDataOptions;
import de.obvara.security.signature.etsi.api.ConformanceLevel;
import de.obvara.security.signature.etsi.api.SignatureFormat;
import de.obvara.security.signature.etsi.service.SignatureCreationService;
import de.obvara.security.signature.policy.ICommitmentTypeIndication;
import de.obvara.security.signature.policy.IPolicyReference;
import de.obvara.security.signature.policy.SignaturePolicyValidator;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.tools.adapter.AdapterTools;
import de.obvara.tools.collection.ListTools;
import de.obvara.tools.component.SingletonClass;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.Collection;

@SingletonClass
public class CMSSignatureContainerBuilderFactoryPAdESEnhanced extends
		CommonCMSSignatureContainerBuilderFactory {

	@SuppressWarnings("hiding")
	private static final CMSSignatureContainerBuilderFactoryPAdESEnhanced INSTANCE = new CMSSignatureContainerBuilderFactoryPAdESEnhanced();

	public static CMSSignatureContainerBuilderFactoryPAdESEnhanced get() {
		return INSTANCE;
	}

    public String getLabel() {
        return "PAdES baseline";
    }

    @Override
    protected void prepareCMSSigner(final ICMSSignatureContainerBuilder builder, final IArgs args)
			throws ObjectCreationException {
		super.prepareCMSSigner(builder, args);
		builder.setIncludeCertificates(AdESSignerTools.isIncludeCertificates(args));
		builder.addAttributeProvider(new SigningCertificateEncoder());
		/*
		 * Add sig policy, commitment type ind., signer's claimed attributes if
		 * requested
		 */
		final IPolicyReference signaturePolicy = AdESSignerTools.getSignaturePolicy(args);
		if (signaturePolicy != null) {
			builder.addAttributeProvider(new SignaturePolicyIdentifierEncoder(signaturePolicy));
		}
		final ICommitmentTypeIndication commitmentTypeIndication = AdESSignerTools.getCommitmentTypeIndication(args);
		if (commitmentTypeIndication != null) {
			// The single indication is wrapped in a one-element list.
			builder.addAttributeProvider(new CommitmentTypeIndicationEncoder(ListTools.with(commitmentTypeIndication)));
		}
		final Collection<IX509AttributeCertificate> attrCerts = AdESSignerTools.getAttributeCertificates(args);
		if (!attrCerts.isEmpty()) {
			builder.addAttributeProvider(new SignerAttributesV2Encoder(attrCerts));
		}

		/* Add time stamp if conformance level requires it */
		final ConformanceLevel profile = SignatureCreationService.getConformanceLevel(args, null);
		// A null level adds an optional timestamp provider using whatever creator the args yield.
		// A level that needs a timestamp enforces one and falls back to the environment's default
		// creator when none is configured. A level that needs no timestamp adds no timestamp
		// provider at all.
		if (profile == null || profile.isTimestampRequired()) {
			ITimestampCreator tsService = AdESSignerTools.createTimestampCreator(args);
			boolean requireTS = profile != null && profile.isTimestampRequired();
			if (requireTS && tsService == null) {
				/* No TS service generator configured but one is required */
				/* Create default ones if needed */
				tsService = AdESEnvironment.get().createDefaultTimestampCreator();
			}
			final TimestampEncoder timestampEncoder = new TimestampEncoder(tsService);
			timestampEncoder.setEnforceTimestamp(requireTS);
			builder.addAttributeProvider(timestampEncoder);
		}
		/* Finally add validation data and sig policy verification if requested */
		final ISigner digestSigner = builder.getSigner();
		final ValidationDataOptions validationDataOptions = AdESSignerTools.getValidationDataOptions(args);
		if (validationDataOptions.isAddValidationData()) {
			final ResultValidationDataAppender validationDataAppender = new ResultValidationDataAppender();
			validationDataAppender.setValidationDataOptions(validationDataOptions);
			// Errors while appending validation data are set not to count as failures.
			validationDataAppender.setFailOnError(false);
			validationDataAppender.setValidationDataCollector(() -> AdapterTools.getAdapter(digestSigner, IValidationDataCollector.class, null));
			builder.addPostProcessor(validationDataAppender);
		}
		// The same policy reference drives both the identifier attribute and a review of the
		// finished container against that policy.
		if (signaturePolicy != null) {
			final IReviewer<ISignatureEntry, IVSSignatureEntry> policyValidator = SignaturePolicyValidator.create(signaturePolicy);
			builder.addPostProcessor(new SignatureContainerEntryReviewer(policyValidator));
		}
	}

	@Override
	protected void prepareDigestSigner(final ISigner signer, final IArgs args)
			throws ObjectCreationException {
		// The format is set after the common preparation, so PAdES is the value the signer ends up
		// with.
		super.prepareDigestSigner(signer, args);
		signer.setSignatureFormat(SignatureFormat.PAdES);
	}

}
