/*
 * Checks one signer of a CMS signature, choosing between two paths by whether the signer carries
 * signed attributes. Without them, the supplied data digest is verified directly against the
 * signature value. With them, the message digest attribute is compared with the data digest, and
 * the signature is then verified over a digest of the encoded attributes. The raw signature check
 * goes to the validator that SignatureEntryValidatorFactory returns for an EncodedSignature built
 * from the signer's certificate and algorithms. Failures become invalid or unknown states, not
 * exceptions.
 */
package de.obvara.security.method.cms.validation;

import de.obvara.asn1.cms.SignedAttributes;
import de.obvara.asn1.cms.SignerInfo;
import de.obvara.asn1.common.AlgorithmIdentifier;
import de.obvara.security.algorithm.common.AlgorithmSpec;
import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.algorithm.common.SignatureAlgorithm;
import de.obvara.security.app.validation.BasicSignatureEntryValidator;
import de.obvara.security.app.validation.ISignatureEntryValidator;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.app.validation.SignatureEntryValidatorFactory;
import de.obvara.security.app.validation.ValidationParameters;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.method.cms.signature.CMSSignature;
import de.obvara.security.method.cms.signature.CMSSignatureEntry;
import de.obvara.security.signature.EncodedSignature;
import de.obvara.security.signature.EncodedSignatureEntry;
import de.obvara.security.signature.ISignatureEntry;
import de.obvara.security.standard.validation.CommonValidationMessages;
import de.obvara.security.standard.validation.VSDigest;
import de.obvara.security.standard.validation.VSMathematicalSignature;
import de.obvara.security.standard.validation.VSSignature;
import de.obvara.security.standard.validation.VSSignatureEntry;
import de.obvara.security.standard.validation.ValidationMessage;
import de.obvara.security.validation.IVSSignature;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.security.validation.IValidationMessage;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.digest.IDigester;
import de.obvara.tools.functor.Args;
import de.obvara.tools.message.IMessageBundle;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

public class CMSSignatureEntryValidator extends BasicSignatureEntryValidator {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * The signerInfoId stored in the entry selects the SignerInfo within the CMS signature. An
	 * IOException from either path becomes an invalid VSSignature that still carries the supplied
	 * digest.
	 */
	@Override
	public IVSSignatureEntry validate(ISignatureEntry signatureEntry, IDigest digest,
			IValidationParameters parameters) {
		CMSSignatureEntry cmsSignatureEntry = (CMSSignatureEntry) signatureEntry;
		CMSSignature signature;
		signature = cmsSignatureEntry.getCmsSignature();
		IVSSignature signatureState = null;
		int signerInfoId;
		signerInfoId = cmsSignatureEntry.getSignerInfoId();
		SignerInfo signerInfo;
		signerInfo = signature.getSignerInfo(signerInfoId);
		SignedAttributes signedAttrs;

		signedAttrs = signerInfo.getSignedAttrs();
		try {
			if (signedAttrs == null) {
				signatureState = validateDirect(signature, signerInfoId, digest);
			} else {
				// validation with signed attributes requires additional digest
				// computations
				signatureState = validateSignedAttributes(signature, signerInfoId, digest);
			}
		} catch (IOException e) {
			signatureState = new VSSignature(digest);
			((VSSignature) signatureState).invalidate(CommonValidationMessages.ERROR_IO(e));
		}
		VSSignatureEntry entryState = new VSSignatureEntry(cmsSignatureEntry);
		entryState.setSignatureState(signatureState);
		return entryState;
	}

	/**
	 * Both paths end here: validate passes the data digest, and validateSignedAttributes passes
	 * the digest of the signed attributes.
	 */
	protected IVSSignature validateDirect(CMSSignature signature, int signerInfoId, IDigest dataDigest)
			throws IOException {
		return validatePkcs1(signature, signerInfoId, dataDigest);
	}

	/**
	 * Works in three stages. First it loads the signer certificate. Then it builds an
	 * EncodedSignature from the signature bytes, the signature algorithm with its encoded
	 * parameters, the certificate and the hash name resolved from the digest algorithm OID.
	 * Finally the factory's validator checks it against signedDigest. Only the signature part of
	 * that validator's result is returned.
	 */
	protected IVSSignature validatePkcs1(CMSSignature signature, int signerInfoId, IDigest signedDigest)
			throws IOException {
		SignerInfo signerInfo;
		signerInfo = signature.getSignerInfo(signerInfoId);
		byte[] encodedSignatureBytes;
		encodedSignatureBytes = signerInfo.getSignature().getBytes();
		IX509PublicKeyCertificate cert;
		// A certificate that cannot be read and a missing certificate both give an invalid state,
		// differing only in the message.
		try {
			cert = signature.getSignerCertificate(signerInfoId);
		} catch (CertificateException e) {
			IValidationMessage message;
			VSSignature state = new VSSignature(signedDigest, IValidationState.STATE_INVALID);
			VSMathematicalSignature basicState = new VSMathematicalSignature(IValidationState.STATE_INVALID);
			message = CommonValidationMessages.ERROR_CERTIFICATE(e);
			basicState.addMessage(message);
			state.setSignatureState(basicState);
			return state;
		}
		if (cert == null) {
			IValidationMessage message;
			VSSignature state = new VSSignature(signedDigest, IValidationState.STATE_INVALID);
			VSMathematicalSignature basicState = new VSMathematicalSignature(IValidationState.STATE_INVALID);
			message = CommonValidationMessages.ERROR_CERTIFICATE_NOT_AVAILABLE();
			basicState.addMessage(message);
			state.setSignatureState(basicState);
			return state;
		}
		AlgorithmIdentifier signatureAlgorithm;
		signatureAlgorithm = signerInfo.getSignatureAlgorithm();
		try {
			String digestAlgoOID;
			digestAlgoOID = signerInfo.getDigestAlgorithm().getAlgorithm();
			String digestAlgoName;
			digestAlgoName = SignatureAlgorithm.getHashAlgorithmName(digestAlgoOID);
			EncodedSignature encodedSignature = EncodedSignature.create(encodedSignatureBytes,
					signatureAlgorithm.getAlgorithm(), signatureAlgorithm.getParametersEncoded(), cert, digestAlgoName);
			EncodedSignatureEntry entry = encodedSignature.getEntry();
			// Parameters are fresh defaults, so the caller's validation parameters do not reach
			// this inner check.
			ISignatureEntryValidator pkcs1Validator = SignatureEntryValidatorFactory.get().createValidator(entry,
					Args.create());
			IVSSignatureEntry state = pkcs1Validator.validate(entry, signedDigest,
					new ValidationParameters());
			return state.getSignatureState();
		} catch (GeneralSecurityException e) {
			VSMathematicalSignature signatureState;
			// An unsupported algorithm leaves the outcome unknown, because the signature could not
			// be checked at all; any other security failure counts as an invalid signature.
			if (e instanceof NoSuchAlgorithmException) {
				signatureState = new VSMathematicalSignature(IValidationState.STATE_UNKNOWN);
				signatureState.addMessage(ValidationMessage.createError(Msg.getString("CMSSignatureEntryValidator.UnsupportedAlgorithm")));
			} else {
				signatureState = new VSMathematicalSignature(IValidationState.STATE_INVALID);
				signatureState.addMessage(CommonValidationMessages.ERROR_SIGNATURE(e));
			}
			VSSignature state = new VSSignature(signedDigest);
			state.setSignatureState(signatureState);
			return state;
		}
	}

	protected IVSSignature validateSignedAttributes(CMSSignature signature, int signerInfoId, IDigest dataDigest)
			throws IOException {
		// The digest state records what was computed from the data. Without a data digest it has
		// no calculated value or algorithm, and the algorithm is taken from the message digest
		// attribute further down.
		VSDigest digestState = new VSDigest();
		if (dataDigest != null) {
			// else it might be undefined
			// store always the binary digest value
			digestState.setCalculatedDigest(dataDigest.getBytes());
			DigestAlgorithm digestAlgorithm;
			digestAlgorithm = DigestAlgorithm.lookupAlgorithmCanonical(dataDigest.getAlgorithmName());
			AlgorithmSpec<DigestAlgorithm> digestAlgorithmSpec = new AlgorithmSpec<DigestAlgorithm>(digestAlgorithm);
			digestState.setAlgorithmSpec(digestAlgorithmSpec);
		}
		SignerInfo signerInfo;
		signerInfo = signature.getSignerInfo(signerInfoId);
		try {
			// The returned digester is discarded; the call only detects an unknown hash algorithm
			// early, returning an invalid state before any attribute is examined.
			signature.getDigester(signerInfoId);
		} catch (NoSuchAlgorithmException e) {
			IValidationMessage msg;
			msg = CommonValidationMessages.ERROR_ALGORITHM_UNKNOWN(e, signature.getHashAlgorithmOID(signerInfoId));
			VSSignature state = new VSSignature(dataDigest);
			state.setSignatureState(VSMathematicalSignature.createInvalid(msg));
			state.addDigestState(VSDigest.createInvalid(msg));
			return state;
		}
		// the content IS signed by the signedAttrs content!
		SignedAttributes signedAttrs;
		signedAttrs = signerInfo.getSignedAttrs();
		// the message digest is tested for a match with the signer data
		IDigest messageDigest;
		// A missing message digest attribute invalidates the digest state. Otherwise the attribute
		// becomes the reference value and is compared by equals with the data digest: a match
		// raises the state to valid, and a mismatch raises it to invalid with a message. With a
		// null data digest no comparison takes place.
		messageDigest = signature.getMessageDigest(signerInfo);
		if (messageDigest == null) {
			IValidationMessage msg;
			msg = ValidationMessage.createError(Msg.getString("CMSSignatureEntryValidator.SignedAttributeMessageDigestMissing"));
			digestState.invalidate(msg);
		} else {
			// messageDigest available, compare with the data digest if possible
			digestState.setReferenceDigest(messageDigest.getBytes());
			if (digestState.getAlgorithmSpec() == null) {
				DigestAlgorithm digestAlgorithm;
				digestAlgorithm = DigestAlgorithm.lookupAlgorithm(messageDigest.getAlgorithmName());
				AlgorithmSpec<DigestAlgorithm> digestAlgorithmSpec = new AlgorithmSpec<DigestAlgorithm>(digestAlgorithm);
				digestState.setAlgorithmSpec(digestAlgorithmSpec);
			}
			if (dataDigest != null) {
				// an unknown data digest can't be compared
				if (messageDigest.equals(dataDigest)) {
					digestState.increaseState(IValidationState.STATE_VALID);
				} else {
					digestState.increaseState(IValidationState.STATE_INVALID);
					digestState.addMessage(CommonValidationMessages.ERROR_DIGEST_VERIFIED_FALSE());
				}
			}
		}
		IDigest signedDigest;
		try {
			IDigester digester;
			// The signed attributes are hashed in their DER SET encoding, the form CMS signs, so
			// this digest, not the data digest, is what the signature value covers.
			digester = signature.getSignedAttributesDigester(signerInfoId);
			signedDigest = digester.digest(signedAttrs.derSetEncoded());
		} catch (GeneralSecurityException e) {
			IValidationMessage msg;
			msg = CommonValidationMessages.ERROR_ALGORITHM_UNKNOWN(e, signature.getHashAlgorithmOID(signerInfoId));
			VSSignature state = new VSSignature(dataDigest);
			state.setSignatureState(VSMathematicalSignature.createInvalid(msg));
			state.addDigestState(VSDigest.createInvalid(msg));
			return state;
		}
		// now validate signature over signedDigest with pkcs1 methods
		IVSSignature pkcs1State;
		pkcs1State = validateDirect(signature, signerInfoId, signedDigest);
		// When no message digest attribute supplied a reference value, it is filled from the
		// reference digest of the inner result's first digest state, if that result has one.
		if (digestState.getReferenceDigest() == null && pkcs1State.getDigestStates().size() != 0) {
			// still not filled and subsignature has a digest state, put it here
			byte[] pkcs1SignedDigest;
			pkcs1SignedDigest = pkcs1State.getDigestStates().get(0).getReferenceDigest();
			digestState.setReferenceDigest(pkcs1SignedDigest);
		}
		// The result carries the data digest, the inner signature state and only this method's
		// digest state, leaving out the inner digest states about the attributes. An undefined
		// digest state raises the overall state to unknown.
		VSSignature state = new VSSignature(dataDigest);
		// move all found values to my state, not the subdigest
		state.setSignatureState(pkcs1State.getSignatureState());
		// now add my own digest state
		state.addDigestState(digestState);
		if (digestState.isUndefined()) {
			state.increaseState(IValidationState.STATE_UNKNOWN);
		}
		return state;
	}

}
