/*
 * Checks an X.509 object's extensions against every profile in a set and collects all findings in
 * one VSDefault state. For each profile, the extension is looked up by OID among the critical
 * OIDs, then the non-critical ones. Presence is judged by supportGen, and criticality only for
 * present extensions. Breaking MUST or MUST_NOT invalidates, breaking SHOULD or SHOULD_NOT adds a
 * warning, and MAY adds nothing.
 */
package de.obvara.security.app.validation.commonpki.qes;

import de.obvara.security.standard.validation.CommonValidationState;
import de.obvara.security.standard.validation.VSDefault;
import de.obvara.security.standard.validation.ValidationMessage;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.message.IMessageBundle;

import java.security.cert.X509Extension;
import java.util.Set;

public class ExtensionProfileValidator {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	protected void validate(X509Extension extensionSupport,
			IExtensionProfile extensionProfile, CommonValidationState state) {
		String oid = extensionProfile.getOid();
		String name = extensionProfile.getName();
		boolean exists = false;
		boolean critical = false;
		Set<String> criticalExtensionOIDs = extensionSupport
				.getCriticalExtensionOIDs();
		Set<String> nonCriticalExtensionOIDs = extensionSupport
				.getNonCriticalExtensionOIDs();
		// X509Extension returns null when there are no extensions of a kind, so each set is
		// null-checked before contains.
		if (criticalExtensionOIDs != null
				&& criticalExtensionOIDs.contains(oid)) {
			exists = true;
			critical = true;
		} else if (nonCriticalExtensionOIDs != null
				&& nonCriticalExtensionOIDs.contains(oid)) {
			exists = true;
		}
		if (exists) {
			// A present extension can only break a negative presence rule; MUST and SHOULD are
			// already met and fall through the switch.
			switch (extensionProfile.getSupportGen()) {
			case MUST_NOT:
				state.invalidate(Msg.getString(
						"ExtensionProfileValidator.ExtGenMustNot", name, oid)); //$NON-NLS-1$
				break;
			case SHOULD_NOT:
				state.addMessage(ValidationMessage.createWarning(Msg
						.getString(
								"ExtensionProfileValidator.ExtGenShouldNot", name, oid))); //$NON-NLS-1$
				break;
			}

			// Example: a profile with critical MUST whose extension is listed only among
			// non-critical OIDs reaches the else branch and invalidates with ExtCriticalMust.
			if (critical) {
				switch (extensionProfile.getCritical()) {
				case MUST_NOT:
					state.invalidate(Msg
							.getString(
									"ExtensionProfileValidator.ExtCriticalMustNot", name, oid)); //$NON-NLS-1$
					break;
				case SHOULD_NOT:
					state.addMessage(ValidationMessage
							.createWarning(Msg
									.getString(
											"ExtensionProfileValidator.ExtCriticalShouldNot", name, oid))); //$NON-NLS-1$
					break;
				}
			} else {
				switch (extensionProfile.getCritical()) {
				case MUST:
					state.invalidate(Msg
							.getString(
									"ExtensionProfileValidator.ExtCriticalMust", name, oid)); //$NON-NLS-1$
					break;
				case SHOULD:
					state.addMessage(ValidationMessage.createWarning(Msg
							.getString(
									"ExtensionProfileValidator.ExtCriticalShould", name, oid))); //$NON-NLS-1$
					break;
				}
			}
		} else {
			// An absent extension is judged by presence alone; its criticality requirement is not
			// examined.
			switch (extensionProfile.getSupportGen()) {
			case MUST:
				state.invalidate(Msg.getString(
						"ExtensionProfileValidator.ExtGenMust", name, oid)); //$NON-NLS-1$
				break;
			case SHOULD:
				state.addMessage(ValidationMessage.createWarning(Msg
						.getString(
								"ExtensionProfileValidator.ExtGenShould", name, oid))); //$NON-NLS-1$
				break;
			}
		}
	}

	/**
	 * Every profile writes into the same state, so one state can carry several invalidations and
	 * warnings.
	 */
	public IValidationState validate(X509Extension extensionSupport,
			IExtensionProfileSet profileSet) {
		VSDefault state = new VSDefault();
		for (IExtensionProfile extensionProfile : profileSet
				.getExtensionProfiles()) {
			validate(extensionSupport, extensionProfile, state);
		}
		return state;
	}
}
