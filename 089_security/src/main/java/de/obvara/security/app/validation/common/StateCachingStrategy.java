/*
 * Supplies the two caching strategies used by the validators. noCache() returns one shared
 * instance that stores nothing and always finds nothing. basic(level) stores container states
 * through VSSignatureContainer's static setter. It stores other attribute-supporting targets'
 * states as attributes under a StateKey made from the current validation context's class and args.
 * A state stored this way is found again only under a context of the same class with equal args.
 * Lookups return only defined states, and only where the force level allows.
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

public class StateCachingStrategy {

	private static class StateKey {

		/**
		 * The key depends on whatever ValidationContext.get() returns at call time, so storing and
		 * lookup must run under matching contexts to meet.
		 */
		public static StateKey create() {
			IValidationContext context = ValidationContext.get();
			return new StateKey(context.getClass(), context.getArgs());
		}

		private Class contextClass;

		private IArgs args;

		/**
		 * @param contextClass
		 * @param args
		 */
		public StateKey(Class contextClass, IArgs args) {
			super();
			this.contextClass = contextClass;
			this.args = args;
		}

		@Override
		public boolean equals(Object obj) {
			if (false == obj instanceof StateKey) {
				return false;
			}
			StateKey other = (StateKey) obj;
			// The class is compared by identity and the args by equals.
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
			// The class hash and args hash are joined into a string such as "12@34" and hashed.
			// Keys that are equal under equals therefore get the same value, provided equal args
			// hash alike.
			return (contextClass.hashCode() + "@" + args.hashCode()).hashCode();
		}
	}

	static private class BasicCachingStrategy implements IStateCachingStrategy {

		private EnumForceValidationLevel forceLevel;

		/**
		 * @param forceLevel
		 */
		public BasicCachingStrategy(EnumForceValidationLevel forceLevel) {
			super();
			this.forceLevel = forceLevel;
		}

		@Override
		public void cacheState(Object validationTarget,
				IValidationState validationState) {
			// Targets that are neither containers nor attribute-supporting objects are not stored
			// at all.
			if (validationTarget instanceof ISignatureContainer) {
				VSSignatureContainer.setSignatureContainerState(
						(ISignatureContainer) validationTarget,
						(IVSSignatureContainer) validationState);
			} else if (validationTarget instanceof IAttributeSupport) {
				((IAttributeSupport) validationTarget).setAttribute(
						StateKey.create(), validationState);
			}
		}

		@Override
		public IValidationState getCachedState(Object validationTarget) {
			// Containers are reused only at NONE, and entries only at SIGNATURE_ONLY. Other
			// attribute-supporting targets are reused at any level. So with FULL, both containers
			// and entries always get null. Entries are tested before the general IAttributeSupport
			// branch, so that the level check applies to them.
			if (validationTarget instanceof ISignatureContainer) {
				if (forceLevel == EnumForceValidationLevel.NONE) {
					IVSSignatureContainer previousState = VSSignatureContainer.getSignatureContainerState((ISignatureContainer) validationTarget);
					if (previousState != null && !previousState.isUndefined()) {
						return previousState;
					}
				}
			} else if (validationTarget instanceof ISignatureEntry) {
				if (forceLevel == EnumForceValidationLevel.SIGNATURE_ONLY) {
					// The cast requires a signature entry to support attributes; otherwise a
					// ClassCastException is thrown.
					IValidationState previousState = getReusableState((IAttributeSupport)validationTarget);
					if (previousState != null && !previousState.isUndefined()) {
						return previousState;
					}
				}
			} else if (validationTarget instanceof IAttributeSupport) {
				IValidationState previousState = getReusableState((IAttributeSupport)validationTarget);
				if (previousState != null && !previousState.isUndefined()) {
					return previousState;
				}
			}
			return null;
		}

		/**
		 * The lookup returns null both when no attribute is stored under the current key and when
		 * the stored state is undefined.
		 */
		protected IValidationState getReusableState(
				IAttributeSupport obj) {
			StateKey key = StateKey.create();
			IValidationState state = (IValidationState) obj.getAttribute(key);
			if (state != null && !state.isUndefined()) {
				return state;
			}
			return null;
		}

	}

	/**
	 * The instance holds no state, so one shared instance serves every caller of noCache().
	 */
	private static final IStateCachingStrategy NOCACHE = new IStateCachingStrategy() {
		@Override
		public void cacheState(Object validationTarget,
				IValidationState validationState) {
			// do nothing
		}

		@Override
		public IValidationState getCachedState(Object validationTarget) {
			return null;
		}
	};

	public static IStateCachingStrategy basic(EnumForceValidationLevel forceLevel) {
		return new BasicCachingStrategy(forceLevel);
	}

	public static IStateCachingStrategy noCache() {
		return NOCACHE;
	}
}
