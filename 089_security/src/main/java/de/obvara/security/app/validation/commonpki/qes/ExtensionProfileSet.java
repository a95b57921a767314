/*
 * Builds and holds sets of extension profiles keyed by OID for ExtensionProfileValidator.
 * createDefault and the core factory return an empty set. The SigG factory starts from the core
 * set and registers a fixed list of extensions, each with its criticality, presence and processing
 * requirement, leaving out QCStatements for timestamping keys. Registering a profile replaces any
 * profile already stored under the same OID.
 */
package de.obvara.security.app.validation.commonpki.qes;

import static de.obvara.security.app.validation.commonpki.qes.Requirement.MAY;
import static de.obvara.security.app.validation.commonpki.qes.Requirement.MUST;
import static de.obvara.security.app.validation.commonpki.qes.Requirement.MUST_NOT;
import static de.obvara.security.app.validation.commonpki.qes.Requirement.SHOULD;
import static de.obvara.security.app.validation.commonpki.qes.Requirement.SHOULD_NOT;

import de.obvara.security.app.validation.EnumKeyPurpose;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ExtensionProfileSet implements IExtensionProfileSet {

	public static IExtensionProfileSet createCommonPKICorePublicKeyCertificate(
			EnumKeyPurpose keyPurpose) {
		ExtensionProfileSet profileSet = new ExtensionProfileSet();

		return profileSet;
	}

	public static IExtensionProfileSet createCommonPKISigGPublicKeyCertificate(
			EnumKeyPurpose keyPurpose) {
		// The cast holds because the core factory returns an ExtensionProfileSet.
		ExtensionProfileSet profileSet = (ExtensionProfileSet) createCommonPKICorePublicKeyCertificate(keyPurpose);

		// All three MUST: if absent, the validator invalidates for a missing extension; if present
		// but non-critical, it invalidates for missing criticality.
		profileSet.registerExtensionProfile(new ExtensionProfile("KeyUsage", //$NON-NLS-1$
				"2.5.29.15", MUST, MUST, MUST)); //$NON-NLS-1$

		profileSet.registerExtensionProfile(new ExtensionProfile(
				"CertificatePolicies", "2.5.29.32", SHOULD_NOT, MAY, MUST)); //$NON-NLS-1$ //$NON-NLS-2$

		profileSet
				.registerExtensionProfile(new ExtensionProfile(
						"SubjectDirectoryAttributes", "2.5.29.9", MUST_NOT, MAY, MUST)); //$NON-NLS-1$ //$NON-NLS-2$

		// For timestamping keys QCStatements is not registered, so its presence or absence is
		// never judged.
		if (keyPurpose != EnumKeyPurpose.TIMESTAMPING) {
			profileSet.registerExtensionProfile(new ExtensionProfile(
					"QCStatements", "1.3.6.1.5.5.7.1.3", SHOULD_NOT, MUST, //$NON-NLS-1$ //$NON-NLS-2$
					MUST));
		}

		// Presence is MUST_NOT, so any OCSPNocheck in a checked certificate invalidates the state.
		// The SHOULD_NOT criticality would then add a warning as well if it is critical.
		profileSet
				.registerExtensionProfile(new ExtensionProfile("OCSPNocheck", //$NON-NLS-1$
						"1.3.6.1.5.5.7.48.1.5", SHOULD_NOT, MUST_NOT, SHOULD)); //$NON-NLS-1$

		profileSet
				.registerExtensionProfile(new ExtensionProfile(
						"LiabilityLimitationFlag", "0.2.262.1.10.12.0", SHOULD_NOT, MAY, MUST)); //$NON-NLS-1$ //$NON-NLS-2$

		profileSet
				.registerExtensionProfile(new ExtensionProfile("DateOfCertGen", //$NON-NLS-1$
						"1.3.36.8.3.1", MUST_NOT, MAY, MUST)); //$NON-NLS-1$

		profileSet.registerExtensionProfile(new ExtensionProfile(
				"Procuration", "1.3.36.8.3.2", MUST_NOT, MAY, MUST)); //$NON-NLS-1$ //$NON-NLS-2$

		profileSet
				.registerExtensionProfile(new ExtensionProfile("Admission", //$NON-NLS-1$
						"1.3.36.8.3.3", MUST_NOT, MAY, MUST)); //$NON-NLS-1$

		profileSet.registerExtensionProfile(new ExtensionProfile(
				"MonetaryLimit", "1.3.36.8.3.4", SHOULD_NOT, MUST_NOT, MUST)); //$NON-NLS-1$ //$NON-NLS-2$

		profileSet.registerExtensionProfile(new ExtensionProfile(
				"DeclarationOfMajority", "1.3.36.8.3.5", MUST_NOT, MAY, MUST)); //$NON-NLS-1$ //$NON-NLS-2$

		profileSet
				.registerExtensionProfile(new ExtensionProfile("Restriction", //$NON-NLS-1$
						"1.3.36.8.3.8", SHOULD_NOT, MAY, MUST)); //$NON-NLS-1$

		profileSet
				.registerExtensionProfile(new ExtensionProfile("AdditionalInformation", //$NON-NLS-1$
						"1.3.36.8.3.15", SHOULD_NOT, MAY, MUST)); //$NON-NLS-1$

		// Presence is MAY, so ICCSN may appear freely; only marking it critical invalidates.
		profileSet.registerExtensionProfile(new ExtensionProfile("ICCSN", //$NON-NLS-1$
				"1.3.36.8.3.6", MUST_NOT, MAY, MAY)); //$NON-NLS-1$

		return profileSet;
	}

	public static IExtensionProfileSet createDefault() {
		ExtensionProfileSet profileSet = new ExtensionProfileSet();

		return profileSet;
	}

	/**
	 * HashMap gives no iteration order, so the order of profiles, and thus of validator messages,
	 * is unspecified.
	 */
	private Map<String, IExtensionProfile> profiles = new HashMap<>();

	@Override
	public IExtensionProfile[] getExtensionProfiles() {
		// Builds a fresh array each call, so changing the returned array does not change the set.
		return new ArrayList<IExtensionProfile>(profiles.values()).toArray(new IExtensionProfile[profiles.size()]);
	}

	@Override
	public IExtensionProfile lookupExtensionProfile(String oid) {
		return profiles.get(oid);
	}

	@Override
	public void registerExtensionProfile(IExtensionProfile extensionProfile) {
		// The profile's OID is the key, so a second profile with the same OID replaces the first.
		// A null profile throws NullPointerException here.
		profiles.put(extensionProfile.getOid(), extensionProfile);
	}

	@Override
	public void unregisterExtensionProfile(IExtensionProfile extensionProfile) {
		// Removes whatever profile is stored under this OID, even if it is a different object from
		// the argument.
		profiles.remove(extensionProfile.getOid());
	}

}
