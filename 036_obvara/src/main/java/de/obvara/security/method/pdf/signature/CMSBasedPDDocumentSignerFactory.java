package de.obvara.security.method.pdf.signature;

import de.obvara.security.app.signature.ISigner;
import de.obvara.security.method.cms.signature.ICMSSignatureContainerBuilder;
import de.obvara.security.method.common.signature.AdESSignerTools;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * The PDDocumentSigner factory relying on CMS.
 */
public abstract class CMSBasedPDDocumentSignerFactory extends
		CommonPDDocumentSignerFactory {

	protected CMSBasedPDDocumentSignerFactory() {
		super();
	}

	/**
	 * The digest signer is prepared before the encoder is built, so the encoder sees a fully set
	 * up signer.
	 */
	@Override
	protected PDDocumentSigner basicCreateInstance(IArgs args)
			throws ObjectCreationException {
		ISigner digestSigner = AdESSignerTools.getSigner(args);
		prepareDigestSigner(digestSigner, args);
		IPDDocumentSignatureEncoder signatureEncoder = createEncoder(
				getCMSBuilderFactory(), args);
		PDDocumentSigner signer = new PDDocumentSigner(signatureEncoder);
		signer.setAdditionalInfoSet(PDDocumentSignerTools
				.getAdditionalInfoSet(args));
		// Deferred certification stays off unless the "allowDeferredCertification" argument is
		// explicitly set.
		signer.setAllowDeferredCertification(ArgTools.getBoolStrict(args,
				"allowDeferredCertification", false));
		return signer;
	}

	/**
	 * Create the corresponding {@link IPDDocumentSignatureEncoder} for a given
	 * {@link ICMSSignatureContainerBuilder} and args.
	 * 
	 * @param builderFactory
	 *            The {@link ICMSSignatureContainerBuilder} factory to use
	 * @param args
	 *            Additional arguments
	 * 
	 * 
	 * @return The corresponding {@link IPDDocumentSignatureEncoder}
	 * 
	 * @throws ObjectCreationException
	 */
	protected abstract IPDDocumentSignatureEncoder createEncoder(
			IFactory<ICMSSignatureContainerBuilder> builderFactory, IArgs args)
			throws ObjectCreationException;

	/**
	 * The factory to create the {@link ICMSSignatureContainerBuilder} to work
	 * on.
	 * 
	 * @return The {@link ICMSSignatureContainerBuilder} factory
	 */
	protected abstract IFactory<ICMSSignatureContainerBuilder> getCMSBuilderFactory();

}
