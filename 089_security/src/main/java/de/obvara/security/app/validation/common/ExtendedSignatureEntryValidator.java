/*
 * Base for signature entry validators that combine a low-level check with a subclass's deeper
 * validation. Each validate() call first runs the validator that SignatureEntryValidatorFactory
 * creates for the entry and the stored args. It seeds a new VSSignatureEntry with that validator's
 * signature and modification states. It then fills the rest either through the subclass's
 * basicValidate() or from a state the caching strategy already holds. The new state is always
 * handed back to the strategy for storing.
 */
package de.obvara.security.app.validation.common;

import de.obvara.security.app.validation.ISignatureEntryValidator;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.app.validation.SignatureEntryValidatorFactory;
import de.obvara.security.signature.ISignatureEntry;
import de.obvara.security.standard.validation.VSSignatureEntry;
import de.obvara.security.validation.IVSCertificate;
import de.obvara.security.validation.IVSQualification;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.security.validation.IVSTimestamp;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.functor.IArgs;

import java.util.List;

/**
 * Common implementation for an {@link ISignatureEntryValidator}. Use
 * {@link #basicValidate(ISignatureEntry, VSSignatureEntry, IValidationParameters)}
 * to provide a concrete implementation matching the requirements of your
 * security layer.
 * 
 */
public abstract class ExtendedSignatureEntryValidator implements
		ISignatureEntryValidator {
	private static final Object ATTR_ENTRY_STATE = new Object();

	/**
	 * The args are kept so that each validate() call can pass them to the factory that creates the
	 * low-level validator.
	 */
	protected ExtendedSignatureEntryValidator(IArgs args) {
		super();
		this.args = args;
	}

	/**
	 * Perform a concrete validation of <code>entry</code>.
	 * 
	 * @param entry
	 *            The entry to validate.
	 * @param state
	 *            The previous result of a low level validation of entry.
	 * @param validationParameters
	 *            The validation parameters.
	 */
	protected abstract void basicValidate(ISignatureEntry entry,
			VSSignatureEntry state, IValidationParameters validationParameters);

	private IArgs args;

	public IArgs getArgs() {
		return args;
	}

	private IStateCachingStrategy stateCachingStrategy;

	/**
	 * The strategy is created lazily as noCache(), so unless a strategy is set, every call finds
	 * nothing and runs basicValidate().
	 */
	public IStateCachingStrategy getStateCachingStrategy() {
		if (stateCachingStrategy == null) {
			stateCachingStrategy = StateCachingStrategy.noCache();
		}
		return stateCachingStrategy;
	}

	public void setStateCachingStrategy(
			IStateCachingStrategy stateCachingStrategy) {
		this.stateCachingStrategy = stateCachingStrategy;
	}

	@Override
	public IVSSignatureEntry validate(ISignatureEntry entry,
			IDigest detachedContentDigest,
			IValidationParameters validationParameters) {
		// The low-level validation runs even when a stored state exists, so the signature and
		// modification states always come from a fresh check.
		ISignatureEntryValidator basicEntryValidator = SignatureEntryValidatorFactory
				.get().createValidator(entry, getArgs());
		IVSSignatureEntry basicEntryState = basicEntryValidator.validate(entry,
				detachedContentDigest, validationParameters);
		// we pre-initialize the entry state with some basic stuff
		VSSignatureEntry state = new VSSignatureEntry(entry);
		state.setSignatureState(basicEntryState.getSignatureState());
		state.setModificationState(basicEntryState.getModificationState());

		IVSSignatureEntry stateCandidate;
		stateCandidate = (IVSSignatureEntry) getStateCachingStrategy()
				.getCachedState(entry);
		// On a miss, the subclass fills the seeded state. On a hit, only the parts that are
		// non-null in the stored state are copied. For example, a stored state with a certificate
		// state but no timestamp list gives a new state with that certificate and with its
		// timestamp states left unset.
		if (stateCandidate == null) {
			basicValidate(entry, state, validationParameters);
		} else {
			IVSCertificate certificateData = stateCandidate
					.getCertificateState();
			if (certificateData != null) {
				state.setCertificateState(certificateData);
			}
			List<IVSCertificate> attributeStates = stateCandidate
					.getAttributeCertificateStates();
			if (attributeStates != null) {
				state.setAttributeCertificateStates(attributeStates);
			}
			List<IVSTimestamp> timestampStates = stateCandidate
					.getTimestampStates();
			if (timestampStates != null) {
				state.setTimestampStates(timestampStates);
			}
			IVSQualification qualificationData = stateCandidate
					.getQualificationState();
			if (qualificationData != null) {
				state.setQualificationState(qualificationData);
			}
		}
		// The newly built state object is stored, not the stored candidate; with noCache() this
		// does nothing.
		getStateCachingStrategy().cacheState(entry, state);
		return state;
	}
}
