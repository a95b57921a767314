/*
 * Prepares a builder for basic CMS signatures on top of the common factory's setup. It decides
 * whether certificates are included, registers a timestamp attribute encoder, and, when the args
 * ask for validation data, registers a post-processor. The builder runs that post-processor on the
 * new entry after signing.
 */
package de.obvara.security.method.cms.signature;

import de.obvara.security.app.signature.ISigner;
import de.obvara.security.app.timestamp.ITimestampCreator;
import de.obvara.security.app.validation.IValidationDataCollector;
import de.obvara.security.method.cms.attribute.encoder.TimestampEncoder;
import de.obvara.security.method.cms.validation.CMSValidationDataExtender;
import de.obvara.security.method.common.signature.AdESSignerTools;
import de.obvara.security.signature.ValidationDataOptions;
import de.obvara.tools.adapter.AdapterTools;
import de.obvara.tools.component.SingletonProvider;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.servicelocator.ServiceLocator;

/**
 * Construct a builder for basic CMS signature containers.
 *
 */
@SingletonProvider
public class CMSSignatureContainerBuilderFactoryBasic extends
		CommonCMSSignatureContainerBuilderFactory {

	public static CMSSignatureContainerBuilderFactoryBasic get() {
		return ServiceLocator.get().get(
				CMSSignatureContainerBuilderFactoryBasic.class);
	}

	public CMSSignatureContainerBuilderFactoryBasic() {
		super();
	}

	public String getLabel() {
		return "CMSBasic";
	}

	/**
	 * Set up the signer with configured attributes.
	 *
	 * @param builder
	 * @param args
	 * @throws ObjectCreationException
	 */
	@Override
	protected void prepareCMSSigner(ICMSSignatureContainerBuilder builder,
			IArgs args) throws ObjectCreationException {
		// Runs the base preparation first, so the getSigner call below sees whatever signer it has
		// configured.
		super.prepareCMSSigner(builder, args);

		builder.setIncludeCertificates(AdESSignerTools.isIncludeCertificates(args));
		// add a timestamp attribute based on the configured timestamp service
		ITimestampCreator tsService = AdESSignerTools
				.createTimestampCreator(args);
		// The builder routes this encoder to its signed or unsigned list according to the
		// encoder's isToBeSigned.
		builder.addAttributeProvider(new TimestampEncoder(tsService));
		// Captured now for the collector lambda, whose adapter lookup only runs when the extender
		// invokes it.
		ISigner digestSigner = builder.getSigner();
		
		ValidationDataOptions options = AdESSignerTools.getValidationDataOptions(args);
		if (options.isAddValidationData()) {
			// extend after creation
			CMSValidationDataExtender extender = new CMSValidationDataExtender();
			extender.setValidationDataOptions(options);
			extender.setFailOnError(false);
			extender
					.setValidationDataCollector(() -> AdapterTools.getAdapter(
							digestSigner, IValidationDataCollector.class, null));
			// Added only when validation data is requested; otherwise no post-processor is
			// registered here.
			builder.addPostProcessor(extender);
		}
	}
}
