/*
 * Builds a CMS signature container builder from an argument set. The signer is read from the
 * arguments and configured first; then a new builder receives that signer, the digest, the content
 * locator and the content type; finally a subclass hook adds format-specific attributes and
 * post-processors. Subclasses extend the two protected hooks and call super to keep the base
 * setup.
 */
package de.obvara.security.method.cms.signature;

import de.obvara.document.model.DocumentEnvironment;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.method.common.signature.AdESSignerTools;
import de.obvara.security.method.common.signature.SignatureOptions;
import de.obvara.tools.factory.CommonInstantiatingFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import java.io.IOException;

/**
 * A common factory to initialize {@link ICMSSignatureContainerBuilder}s with sign configurations.
 */
public abstract class CommonCMSSignatureContainerBuilderFactory extends
		CommonInstantiatingFactory<ICMSSignatureContainerBuilder> {

	protected CommonCMSSignatureContainerBuilderFactory() {
		super();
	}

	@Override
	protected ICMSSignatureContainerBuilder basicCreateInstance(IArgs args)
			throws ObjectCreationException {
		try {
			final ISigner signer = AdESSignerTools.getSigner(args);
			// The signer is prepared before the builder exists, so the builder and the later hook
			// see it with its options already set.
			prepareDigestSigner(signer, args);

			CMSSignatureContainerBuilder builder = new CMSSignatureContainerBuilder();
			builder.setSigner(signer);
			builder.setDigest(CMSSignatureContainerBuilder.getDigest(args));
			// Content and content type default to null when the arguments do not name them.
			builder.setContent(ArgTools.getLocator(args, ICMSSignatureContainerBuilder.ARG_CONTENT,
					null, DocumentEnvironment.get().getLocatorFactory()));
			builder.setContentType(ArgTools.getString(args,
					ICMSSignatureContainerBuilder.ARG_CONTENTTYPE, null));
			// Runs last so overrides can read the signer and content already set on the builder.
			prepareCMSSigner(builder, args);
			return builder;
		} catch (IOException e) {
			// An IOException raised during setup is wrapped, so ObjectCreationException is the
			// only checked exception callers see.
			throw new ObjectCreationException(e);
		}
	}

	@Override
	public Class<ICMSSignatureContainerBuilder> getResultType() {
		return ICMSSignatureContainerBuilder.class;
	}

	protected void prepareCMSSigner(ICMSSignatureContainerBuilder cmsBuilder, IArgs args)
			throws ObjectCreationException {
		// do nothing
	}

	protected void prepareDigestSigner(ISigner signer, IArgs args) throws ObjectCreationException {
		SignatureOptions signatureOptions = AdESSignerTools.getSignatureOptions(args);
		// Overrides call super first so the signature options from the arguments are applied
		// before their own settings.
		signer.setSignatureOptions(signatureOptions);
	}
}
