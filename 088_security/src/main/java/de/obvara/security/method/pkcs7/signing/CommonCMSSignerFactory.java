package de.obvara.security.method.pkcs7.signing;

import de.obvara.security.app.signature.ISigner;
import de.obvara.security.method.common.signature.AdESSignerTools;
import de.obvara.tools.factory.CommonInstantiatingFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

/**
 * Base of the factories for {@link IPKCS7Signer}s: creates a {@link PKCS7Signer} for the signer in
 * the arguments; subclasses add the attribute providers of their signature profile in
 * {@link #prepareCMSSigner(IPKCS7Signer, IArgs)}.
 */
public abstract class CommonCMSSignerFactory extends
		CommonInstantiatingFactory<IPKCS7Signer> {

	protected CommonCMSSignerFactory() {
		super();
	}

	@Override
	protected IPKCS7Signer basicCreateInstance(IArgs args)
			throws ObjectCreationException {
		ISigner signer = AdESSignerTools.getSigner(args);
		// A missing signer fails creation before anything is configured.
		if (signer == null) {
			throw new ObjectCreationException("signer missing");
		}
		// Order: the signature options are set on the plain signer before it is wrapped and before
		// the profile hook runs.
		prepareDigestSigner(signer, args);
		PKCS7Signer cmsSigner = new PKCS7Signer(signer);
		// The hook gets the fresh PKCS7Signer with no attribute providers yet.
		prepareCMSSigner(cmsSigner, args);
		return cmsSigner;
	}

	@Override
	public Class<IPKCS7Signer> getResultType() {
		return IPKCS7Signer.class;
	}

	/**
	 * Hook to add the attribute providers and post processors of the profile.
	 */
	protected void prepareCMSSigner(IPKCS7Signer cmsSigner, IArgs args)
			throws ObjectCreationException {
		// nothing by default
	}

	/**
	 * Configure the signer with the signature options of the arguments.
	 */
	protected void prepareDigestSigner(ISigner signer, IArgs args)
			throws ObjectCreationException {
		// Options replace whatever the signer held before.
		signer.setSignatureOptions(AdESSignerTools.getSignatureOptions(args));
	}
}
