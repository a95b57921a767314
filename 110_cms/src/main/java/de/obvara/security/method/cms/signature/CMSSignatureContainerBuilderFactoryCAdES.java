package de.obvara.security.method.cms.signature;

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
import de.obvara.security.method.cms.attribute.encoder.SigningTimeEncoder;
import de.obvara.security.method.cms.attribute.encoder.TimestampEncoder;
import de.obvara.security.method.cms.validation.CMSValidationDataExtender;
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
import de.obvara.tools.component.SingletonProvider;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.servicelocator.ServiceLocator;

import java.util.Collection;

/**
 * A factory to create initialized
 * {@link de.obvara.security.method.cms.signature.ICMSSignatureContainerBuilder}
 * instances for the generation of CAdES signatures.
 * <p>
 * In detail this means:
 * <ul>
 * <li>add SigningCertificate attribute to signer
 * <li>add SigningTime attribute to signer
 * <li>add SignaturePolicyIdentifier attribute to signer (if used)
 * <li>add CommitmentTypeIndication attribute to signer (if used)
 * <li>add signature timestamp (if used)
 * <li>add a SignerAttributes to signer (if used)
 * <li>add validation data (if used)
 * <li>review the signature against the signature policy (if used)
 * </ul>
 */
@SingletonProvider
public class CMSSignatureContainerBuilderFactoryCAdES extends
		CommonCMSSignatureContainerBuilderFactory {

	/**
	 * Returns the instance registered with the service locator, so callers share one factory
	 * rather than constructing their own.
	 */
	public static CMSSignatureContainerBuilderFactoryCAdES get() {
		return ServiceLocator.get().get(CMSSignatureContainerBuilderFactoryCAdES.class);
	}

	@Override
	public String getLabel() {
		return "CAdES";
	}

	@Override
	protected void prepareCMSSigner(ICMSSignatureContainerBuilder cmsBuilder, IArgs args)
			throws ObjectCreationException {
		super.prepareCMSSigner(cmsBuilder, args);

		// Whether certificates are embedded in the container is taken from the args, not fixed by
		// the profile.
		cmsBuilder.setIncludeCertificates(AdESSignerTools.isIncludeCertificates(args));

		// start with required signed attributes SigningTime and
		// SigningCertificate
		//
		cmsBuilder.addAttributeProvider(new SigningCertificateEncoder());
		// These two attributes are added unconditionally and before any optional ones, so every
		// CAdES signature carries them.
		cmsBuilder.addAttributeProvider(new SigningTimeEncoder());

		// for CAdES we may add SignaturePolicyIdentifier
		//
		IPolicyReference signaturePolicy = AdESSignerTools.getSignaturePolicy(args);
		if (signaturePolicy != null) {
			cmsBuilder.addAttributeProvider(new SignaturePolicyIdentifierEncoder(signaturePolicy));
		}

		// for CAdES we may add CommitmentTypeIndication
		//
		ICommitmentTypeIndication commitmentTypeIndication = AdESSignerTools
				.getCommitmentTypeIndication(args);
		if (commitmentTypeIndication != null) {
			cmsBuilder
					.addAttributeProvider(new CommitmentTypeIndicationEncoder(ListTools
							.with(commitmentTypeIndication)));
		}
		// timestamp
		//
		ConformanceLevel conformanceLevel = SignatureCreationService.getConformanceLevel(args,
				null);
		// With no conformance level given, a timestamp encoder is still added but not enforced; a
		// level that does not require a timestamp gets no encoder at all.
		if (conformanceLevel == null || conformanceLevel.isTimestampRequired()) {
			ITimestampCreator tsService = AdESSignerTools.createTimestampCreator(args);
			boolean enforceTimestamp = conformanceLevel != null
					&& conformanceLevel.isTimestampRequired();
			// Only when the level demands a timestamp and none was configured does the environment
			// default step in; otherwise a null creator is passed on as is.
			if (enforceTimestamp && tsService == null) {
				// if explicitly required, set a default value
				tsService = AdESEnvironment.get().createDefaultTimestampCreator();
			}
			TimestampEncoder attributeEncoder = new TimestampEncoder(tsService);
			// When enforced, the encoder is told the timestamp is mandatory rather than best
			// effort.
			attributeEncoder.setEnforceTimestamp(enforceTimestamp);
			cmsBuilder.addAttributeProvider(attributeEncoder);
		}

		// for CAdES we may add SignerAttributes to the signature
		//
		Collection<IX509AttributeCertificate> signerAttrCertificates = AdESSignerTools
				.getAttributeCertificates(args);
		// The collection from the args is used directly, so it must never be null; an empty one
		// adds no SignerAttributes.
		if (!signerAttrCertificates.isEmpty()) {
			cmsBuilder.addAttributeProvider(new SignerAttributesV2Encoder(signerAttrCertificates));
		}

		// extended validation data
		//
		final ISigner digestSigner = cmsBuilder.getSigner();
		// The signer is captured now because the lambda below resolves the collector lazily, when
		// the post processor runs.
		ValidationDataOptions validationDataOptions = AdESSignerTools
				.getValidationDataOptions(args);
		if (validationDataOptions.isAddValidationData()) {
			CMSValidationDataExtender validationDataExtender = new CMSValidationDataExtender();
			validationDataExtender.setValidationDataOptions(validationDataOptions);
			// Validation data is best effort: errors while collecting it do not fail the
			// signature.
			validationDataExtender.setFailOnError(false);
			validationDataExtender
					.setValidationDataCollector(() -> AdapterTools
							.getAdapter(digestSigner, IValidationDataCollector.class, null));
			cmsBuilder.addPostProcessor(validationDataExtender);
		}

		// review the signature entry against the signature policy
		//
		if (signaturePolicy != null) {
			// Reviewing is registered after the validation data extender, so it runs against the
			// extended entry if post processors run in order.
			IReviewer<ISignatureEntry, IVSSignatureEntry> signaturePolicyValidator = SignaturePolicyValidator
					.create(signaturePolicy);
			cmsBuilder.addPostProcessor(new SignatureContainerEntryReviewer(signaturePolicyValidator));
		}

	}

	@Override
	protected void prepareDigestSigner(ISigner signer, IArgs args) throws ObjectCreationException {
		// The common signature options are set first and the CAdES format afterwards.
		super.prepareDigestSigner(signer, args);
		signer.setSignatureFormat(SignatureFormat.CAdES);
	}
}
