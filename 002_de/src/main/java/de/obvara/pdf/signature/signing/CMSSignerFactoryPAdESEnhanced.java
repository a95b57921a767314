/*
 * Configures a PKCS7 signer for PAdES baseline signatures. prepareCMSSigner runs the inherited
 * setup, sets certificate inclusion from the args and always adds the signing-certificate
 * provider. It then adds providers for a signature policy, a commitment type, attribute
 * certificates and a timestamp, each only when the args supply it. A policy, when present, is used
 * twice: once as a signed attribute, and once to build a reviewer that is registered as a
 * post-processor on the signer.
 */
package de.obvara.pdf.signature.signing;

import de.obvara.security.app.signature.SignatureContainerEntryReviewer;
import de.obvara.security.app.timestamp.ITimestampCreator;
import de.obvara.security.app.validation.IReviewer;
import de.obvara.security.method.common.signature.AdESSignerTools;
import de.obvara.security.method.pkcs7.signing.AttributeCommitmentTypeProvider;
import de.obvara.security.method.pkcs7.signing.AttributeSignaturePolicyProvider;
import de.obvara.security.method.pkcs7.signing.AttributeSignerAttributesV2Provider;
import de.obvara.security.method.pkcs7.signing.AttributeSigningCertificateProvider;
import de.obvara.security.method.pkcs7.signing.AttributeTSPProvider;
import de.obvara.security.method.cms.signature.CMSSignerTools;
import de.obvara.security.method.pkcs7.signing.CommonCMSSignerFactory;
import de.obvara.security.method.pkcs7.signing.IPKCS7Signer;
import de.obvara.security.signature.policy.ICommitmentTypeIndication;
import de.obvara.security.signature.policy.IPolicyReference;
import de.obvara.security.signature.policy.SignaturePolicyValidator;
import de.obvara.tools.collection.ListTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.Collection;

/**
 * A factory for creating PAdES Baselines PAdES-B and PAdES-T signature.
 * 
 */
public class CMSSignerFactoryPAdESEnhanced extends CommonCMSSignerFactory {

	private static CMSSignerFactoryPAdESEnhanced INSTANCE;

	/**
	 * The object created here is kept only through the constructor's assignment to INSTANCE.
	 */
	public static CMSSignerFactoryPAdESEnhanced get() {
		if (INSTANCE == null) {
			new CMSSignerFactoryPAdESEnhanced();
		}
		return INSTANCE;
	}

	/**
	 * INSTANCE is set only when the runtime class is exactly this one. Constructing a subclass
	 * such as the EU variant therefore never replaces what get() on this class returns.
	 */
	public CMSSignerFactoryPAdESEnhanced() {
		super();
		if (getClass() == CMSSignerFactoryPAdESEnhanced.class) {
			INSTANCE = this;
		}
	}

	public String getLabel() {
		return "CAdES for PAdES Baseline";
	}

	@Override
	protected void prepareCMSSigner(IPKCS7Signer cmsSigner, IArgs args)
			throws ObjectCreationException {
		super.prepareCMSSigner(cmsSigner, args);
		cmsSigner.setIncludeCertificates(AdESSignerTools
				.isIncludeCertificates(args));
		cmsSigner.addAttributeProvider(new AttributeSigningCertificateProvider());
		// add optional signature policy
		IPolicyReference signaturePolicy = CMSSignerTools
				.getSignaturePolicy(args);
		if (signaturePolicy != null) {
			cmsSigner.addAttributeProvider(new AttributeSignaturePolicyProvider(
					signaturePolicy));
		}
		// add optional commitment type
		ICommitmentTypeIndication commitmentTypeIndication = CMSSignerTools
				.getCommitmentTypeIndication(args);
		if (commitmentTypeIndication != null) {
			// The single commitment type indication is wrapped in a one-element list for the
			// provider.
			cmsSigner
					.addAttributeProvider(new AttributeCommitmentTypeProvider(ListTools
							.with(commitmentTypeIndication)));
		}
		// add optional attribute certificates
		Collection attributeCertificates = CMSSignerTools
				.getAttributeCertificates(args);
		// Here attribute certificates go into a signer-attributes V2 provider, whereas the basic
		// factory uses an attribute-certificates provider.
		if (!attributeCertificates.isEmpty()) {
			cmsSigner
					.addAttributeProvider(new AttributeSignerAttributesV2Provider(
							attributeCertificates));
		}
		// add optional Timestamp
		ITimestampCreator timestampCreator = CMSSignerTools
				.getTimestampCreator(args);
		if (timestampCreator != null) {
			cmsSigner
					.addAttributeProvider(new AttributeTSPProvider(timestampCreator));
		}
		// if a policy is given, review the signature against it
		if (signaturePolicy != null) {
			// The reviewer is built from the same policy reference that was given to the attribute
			// provider above. It is added as a post-processor on the CMS signer, not as an
			// attribute.
			IReviewer policyReviewer = SignaturePolicyValidator
					.create(signaturePolicy);
			cmsSigner.addPostProcessor(new SignatureContainerEntryReviewer(
					policyReviewer));
		}
	}
}
