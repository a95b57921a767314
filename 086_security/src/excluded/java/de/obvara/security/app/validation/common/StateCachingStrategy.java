/*
 * Provides two validation state caching strategies. One stores nothing and always misses. The
 * basic one keeps states on the validated objects themselves: container states go through
 * VSSignatureContainer, and other attribute-supporting targets store them under a key built from
 * the current validation context's class and args. A cached state is therefore only found under an
 * equal context. A force level chosen at construction decides which kinds of target may return a
 * cached state.
 */
package de.obvara.security.app.validation.common;

import de.obvara.security.app.validation.IValidationContext;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.security.signature.ISignatureEntry;
import de.obvara.security.standard.validation.VSSignatureContainer;
import de.obvara.security.validation.IVSSignatureContainer;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.functor.IArgs;

/**
 * A factory for common reusable cache strategies.
 * 
 */
public class StateCachingStrategy {

	private static class BasicCachingStrategy implements IStateCachingStrategy {

		private EnumForceValidationLevel forceLevel;

		public BasicCachingStrategy(EnumForceValidationLevel level) {
			this.forceLevel = level;
		}

		@Override
		public void cacheState(Object target, IValidationState state) {
			// The container check comes first, so a container is always cached through
			// VSSignatureContainer, and its state must be an IVSSignatureContainer. Targets of
			// neither type are not cached.
			if (target instanceof ISignatureContainer) {
				VSSignatureContainer.setSignatureContainerState((ISignatureContainer) target,
						(IVSSignatureContainer) state);
			} else if (target instanceof IAttributeSupport) {
				((IAttributeSupport) target).setAttribute(StateKey.create(), state);
			}
		}

		@Override
		public IValidationState getCachedState(Object target) {
			if (target instanceof ISignatureContainer) {
				// Containers reuse state only at NONE, signature entries only at SIGNATURE_ONLY,
				// and other attribute targets always. Example: at SIGNATURE_ONLY a container
				// misses while its signature entry hits.
				if (forceLevel == EnumForceValidationLevel.NONE) {
					IVSSignatureContainer cachedState = VSSignatureContainer
							.getSignatureContainerState((ISignatureContainer) target);
					if (cachedState != null && !cachedState.isUndefined()) {
						return cachedState;
					}
				}
				return null;
			} else if (target instanceof ISignatureEntry) {
				if (forceLevel == EnumForceValidationLevel.SIGNATURE_ONLY) {
					return getReusableState((IAttributeSupport) target);
				}
				return null;
			} else if (target instanceof IAttributeSupport) {
				return getReusableState((IAttributeSupport) target);
			}
			return null;
		}

		protected IValidationState getReusableState(IAttributeSupport target) {
			IValidationState cachedState = (IValidationState) target.getAttribute(StateKey.create());
			// Undefined states count as misses and force revalidation.
			if (cachedState != null && !cachedState.isUndefined()) {
				return cachedState;
			}
			return null;
		}
	}

	/**
	 * A cache key for a cached validation result consisting of the validation
	 * context class and args.
	 */
	private static class StateKey {

		public static StateKey create() {
			// The key depends on the context current at call time, so cacheState and
			// getCachedState only match under an equal context.
			IValidationContext current = ValidationContext.get();
			return new StateKey(current.getClass(), current.getArgs());
		}

		private Class contextClass;

		private IArgs args;

		public StateKey(Class contextClass, IArgs args) {
			this.contextClass = contextClass;
			this.args = args;
		}

		@Override
		public boolean equals(Object obj) {
			if (!(obj instanceof StateKey)) {
				return false;
			}
			StateKey other = (StateKey) obj;
			// Classes are compared by identity and args by equals.
			if (contextClass != other.contextClass) {
				return false;
			}
			if (!args.equals(other.args)) {
				return false;
			}
			return true;
		}

		@Override
		public int hashCode() {
			// Example: hash codes 17 and 42 give the hash of the string "17@42". Equal keys share
			// a class and equal args, so they get the same hash as long as the args hash agrees
			// with their equals.
			return (contextClass.hashCode() + "@" + args.hashCode()).hashCode();
		}

	}

	/**
	 * A single shared instance serves every noCache call.
	 */
	private static final IStateCachingStrategy NOCACHE = new IStateCachingStrategy() {
		@Override
		public void cacheState(Object target, IValidationState state) {
		}

		@Override
		public IValidationState getCachedState(Object target) {
			return null;
		}
	};

	public static IStateCachingStrategy basic(EnumForceValidationLevel level) {
		return new BasicCachingStrategy(level);
	}

	public static IStateCachingStrategy noCache() {
		return NOCACHE;
	}

}
