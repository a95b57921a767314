package de.obvara.security.app.validation.common;

import de.obvara.security.app.validation.CommonSignatureContainerValidator;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.security.validation.IVSSignatureContainer;
import de.obvara.tools.digest.IDigest;

/**
 * Common implementation for an {@link ISignatureContainerValidator}. Use
 * {@link #basicValidate(ISignatureContainer, IDigest, IValidationParameters)} to
 * provide a concrete implementation matching the requirements of your security
 * layer.
 * 
 */
public abstract class ExtendedSignatureContainerValidator extends
		CommonSignatureContainerValidator {
	protected ExtendedSignatureContainerValidator() {
		super();
	}

	/**
	 * Perform a concrete validation of <code>signatureContainer</code>. Do not
	 * use {@link ISignatureContainer#validate(IDigest)} or customized versions
	 * of that method as the caching is done somewhere else.
	 * 
	 * @param signatureContainer
	 * @param detachedDigest
	 * @param parameters
	 * @return
	 */
	protected abstract IVSSignatureContainer basicValidate(
			ISignatureContainer signatureContainer, IDigest detachedDigest,
			IValidationParameters parameters);

	/**
	 * Lazily defaults to the no-cache strategy when unset or set to null.
	 */
	private IStateCachingStrategy stateCachingStrategy;

	/**
	 * Get the policy for caching intermediate validation results.
	 * 
	 * @return The policy for caching intermediate validation results. Defaults
	 *         to
	 * @see StateCachingStrategy#noCache()
	 */
	public IStateCachingStrategy getStateCachingStrategy() {
		if (stateCachingStrategy == null) {
			stateCachingStrategy = StateCachingStrategy.noCache();
		}
		return stateCachingStrategy;
	}

	/**
	 * @param stateCachingStrategy
	 * @see #getStateCachingStrategy()
	 */
	public void setStateCachingStrategy(
			IStateCachingStrategy stateCachingStrategy) {
		this.stateCachingStrategy = stateCachingStrategy;
	}

	/**
	 * Returns a cached state when the strategy has one; otherwise validates and caches the result.
	 * With the no-cache strategy every call runs basicValidate.
	 */
	@Override
	public IVSSignatureContainer validate(
			ISignatureContainer signatureContainer, IDigest detachedDigest,
			IValidationParameters parameters) {

		IVSSignatureContainer state = (IVSSignatureContainer) getStateCachingStrategy()
				.getCachedState(signatureContainer);
		if (state != null) {
			return state;
		}
		state = basicValidate(signatureContainer, detachedDigest, parameters);
		// The state is cached after every fresh validation, so the next call with the same
		// container may skip basicValidate.
		getStateCachingStrategy().cacheState(signatureContainer, state);
		return state;
	}
}
