package de.obvara.security.validation;

import de.obvara.security.timestamp.ITimestampToken;

/**
 * The common types of validation states for {@link ITimestampToken}.
 * <p>
 * The {@link IValidationState}s for {@link ITimestampToken} refer to certain
 * checks within the validation process.
 * <p>
 * The states are quite similar to the common {@link IValidationState}s, but
 * they also introduce some new checks specific to this type of
 * {@link IValidationState}s.
 * <p>
 * The following table describes the checks that are made for the
 * {@link ITimestampToken} {@link IValidationState}s and the related
 * {@link IValidationAspect}s.
 * <p>
 * The table shows the different {@link IValidationAspect}s and shows which
 * {@link IValidationState}s are checked for each {@link IValidationAspect}
 * <ul>
 * <li>checks for signature primitive
 * <li>checks for digest primitive <CODE>
 * |                             | Signature             | Digest             |
 * | --- | --- | --- |
 * | signature.mathematics	| x	| verify signature | - |
 * | policy.verification	| x  | check signature policy | - |
 * | policy.commonPKI	    | x	check signature policy | -
</CODE>
 * <p>
 * In addition to {@link IValidationAspect}s, there is also a list of global
 * checked parameters. These checks are always executed.
 *
 * <p>
 *
 */
public interface IVSTimestamp extends IValidationState {

	/**
	 * The token being validated; the getters below give the state of each part of its check:
	 * signature, digest and qualification.
	 */
	public ITimestampToken getTimestamp();

	public IVSSignatureContainer getSignatureState();

	public IVSDigest getDigestState();

	public IVSQualification getQualificationState();

}
