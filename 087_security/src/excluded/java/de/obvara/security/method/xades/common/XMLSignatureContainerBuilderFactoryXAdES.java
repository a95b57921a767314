/*
 * Configures an XML signature container builder for XAdES Baseline signing by extending the common
 * factory's preparation step. After the superclass setup, it registers a XAdES callback on the
 * builder and fills it with property providers in a fixed order: signing time, signing
 * certificate, then the optional policy, commitment type and signer role, and last the signature
 * timestamp. A signature policy also installs a reviewer on the builder. Any revocation depth
 * other than NONE adds a post-processor that extends the validation data. Callers obtain the
 * factory through a lazily created shared instance.
 */
package de.obvara.security.method.xades.common;

import de.obvara.security.app.timestamp.ITimestampCreator;
import de.obvara.security.app.validation.RevocationInfoDepth;
import de.obvara.security.method.ades.AdESSignerTools;
import de.obvara.security.method.pkcs7.signing.CMSSignerTools;
import de.obvara.security.method.xades.properties.CommitmentTypeIndicationPropertyProvider;
import de.obvara.security.method.xades.properties.SignaturePolicyIdentifierPropertyProvider;
import de.obvara.security.method.xades.properties.SignatureTimeStampPropertyProvider;
import de.obvara.security.method.xades.properties.SignerRoleV2PropertyProvider;
import de.obvara.security.method.xades.properties.SigningCertificatePropertyProvider;
import de.obvara.security.method.xades.properties.SigningCertificateV2PropertyProvider;
import de.obvara.security.method.xades.properties.SigningTimePropertyProvider;
import de.obvara.security.method.xades.signing.XAdESSignatureContainerBuilderCallback;
import de.obvara.security.method.xml.signing.CommonXMLSignatureContainerBuilderFactory;
import de.obvara.security.method.xml.signing.XMLSignatureContainerBuilder;
import de.obvara.security.method.xml.signing.XMLSignerTools;
import de.obvara.security.method.xml.verification.XMLValidationDataExtender;
import de.obvara.security.signature.policy.ICommitmentTypeIndication;
import de.obvara.security.signature.policy.IPolicyReference;
import de.obvara.security.signature.policy.SignaturePolicyValidator;
import de.obvara.tools.collection.ListTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.Collection;

/**
 * Factory for XAdES containers
 */
public class XMLSignatureContainerBuilderFactoryXAdES extends
		CommonXMLSignatureContainerBuilderFactory {

	/**
	 * The singleton instance.
	 */
	private static XMLSignatureContainerBuilderFactoryXAdES INSTANCE;

	/**
	 * Accessor method for the singleton instance of the factory
	 * 
	 * @return the singleton instance.
	 */
	public static XMLSignatureContainerBuilderFactoryXAdES get() {
		// The instance is created on the first call and the same object is returned on every later
		// call.
		if (INSTANCE == null) {
			INSTANCE = new XMLSignatureContainerBuilderFactoryXAdES();
		}
		return INSTANCE;
	}

	public String getLabel() {
		return "XAdES Baseline";
	}

	@Override
	protected void prepareXMLSigner(XMLSignatureContainerBuilder containerBuilder, IArgs args)
			throws ObjectCreationException {
		// The common XML signer setup runs first, so the XAdES callback and providers are added on
		// top of it.
		super.prepareXMLSigner(containerBuilder, args);
		//
		XAdESSignatureContainerBuilderCallback callback = new XAdESSignatureContainerBuilderCallback();
		containerBuilder.addCallback(callback);

		// add internals of XAdES Baseline
		callback.addPropertyProvider(new SigningTimePropertyProvider());
		// The args decide which signing certificate property is written: the first provider when
		// this check holds, the V2 provider otherwise.
		if (XMLSignerTools.isETSI_119_132(args)) {
			callback.addPropertyProvider(new SigningCertificatePropertyProvider());
		} else {
			callback.addPropertyProvider(new SigningCertificateV2PropertyProvider());
		}
		//
		// if a signature policy was set, add it
		IPolicyReference signaturePolicy = AdESSignerTools.getSignaturePolicy(args);
		if (signaturePolicy != null) {
			// The same policy reference feeds both the signed property and the reviewer set on the
			// builder.
			callback.addPropertyProvider(new SignaturePolicyIdentifierPropertyProvider(signaturePolicy));
			// signature review is also done
			containerBuilder.setSignatureReviewer(SignaturePolicyValidator.create(signaturePolicy));
		}

		// if a commitment indication attribute is set, add it
		ICommitmentTypeIndication commitmentTypeIndication = XMLSignerTools.getCommitmentTypeIndication(args);
		if (commitmentTypeIndication != null) {
			// The provider takes a list, so the single indication from the args is wrapped in one.
			callback.addPropertyProvider(new CommitmentTypeIndicationPropertyProvider(
					ListTools.with(commitmentTypeIndication)));
		}

		// if signer attributes are set, add them
		Collection signerAttributes = XMLSignerTools.getAttributeCertificates(args);
		// The collection is dereferenced without a null check; an empty collection adds no signer
		// role property.
		if (!signerAttributes.isEmpty()) {
			callback.addPropertyProvider(new SignerRoleV2PropertyProvider(signerAttributes));
		}
		//
		ITimestampCreator timestampCreator = AdESSignerTools.getTimestampCreator(args);
		// The timestamp provider is added unconditionally, whatever creator the args supply.
		callback.addPropertyProvider(new SignatureTimeStampPropertyProvider(timestampCreator));
		//
		// add revocation data if requested
		RevocationInfoDepth revocationInfoDepth = CMSSignerTools.getRevocationInfoDepth(args);
		// A depth of NONE adds no post-processor, so no revocation data is added to the signature.
		if (revocationInfoDepth != RevocationInfoDepth.NONE) {
			XMLValidationDataExtender revocationInfoProcessor = new XMLValidationDataExtender();
			revocationInfoProcessor.setRevocationInfoDepth(revocationInfoDepth);
			// The revocation info type comes from the args, separately from the depth.
			revocationInfoProcessor.setRevocationInfoType(AdESSignerTools.getRevocationInfoType(args));
			containerBuilder.addPostProcessor(revocationInfoProcessor);
		}
	}
}
