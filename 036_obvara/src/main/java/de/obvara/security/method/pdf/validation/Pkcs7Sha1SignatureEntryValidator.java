/*
 * Checks a PKCS#7 signature entry by digesting the CMS signed content with the signer's digest
 * algorithm and comparing that content with the document digest the caller supplies. validate
 * picks one of two paths: validateDirect when the signer info has no signed attributes,
 * validateSignedAttributes otherwise. Both paths end in validatePkcs1, which hands the raw
 * signature and signer certificate to another validator from SignatureEntryValidatorFactory, and
 * in basicValidateDataDigest. Results are VSSignature objects whose digest and mathematical
 * signature states are merged step by step, and an IOException on either path turns the whole
 * result into an I/O error state.
 */
package de.obvara.security.method.pdf.validation;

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
import de.obvara.security.method.pdf.signature.Pkcs7Sha1SignatureEntry;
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
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.digest.IDigester;
import de.obvara.tools.functor.Args;
import de.obvara.tools.message.IMessageBundle;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.Arrays;

/**
 * Validator for {@link Pkcs7Sha1SignatureEntry} instances.
 */
public class Pkcs7Sha1SignatureEntryValidator extends
		de.obvara.security.app.validation.BasicSignatureEntryValidator {

	/**
	 * Message bundle from which the error text for a missing messageDigest attribute is read.
	 */
	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Compares the raw signed content bytes with the caller's document digest bytes. Only a
	 * mismatch adds an invalid digest state, so a match leaves state unchanged; the cast means
	 * state must be a VSSignature.
	 */
	protected void basicValidateDataDigest(CMSSignature signature,
			IDigest dataDigest, IVSSignature state) throws IOException {
		byte[] sha1Content = signature.getSignedContent();
		if (!Arrays.equals(sha1Content, dataDigest.getBytes())) {
			IValidationMessage msg = CommonValidationMessages
					.ERROR_DIGEST_VERIFIED_FALSE();
			VSDigest digestState = VSDigest.createInvalid(msg);
			((VSSignature) state).addDigestState(digestState);
		}
	}

	/**
	 * Builds the result for a signer with signed attributes. Here dataDigest is the digest of the
	 * signed content: it becomes the calculated value and is checked against the messageDigest
	 * attribute, while the signature itself is checked over the digest of the attribute set.
	 */
	protected IVSSignature basicValidateSignedAttributes(
			CMSSignature signature, int signerInfoId, IDigest dataDigest)
			throws IOException {
		IDigest signedDigest = null;

		VSDigest digestState = new VSDigest();
		if (dataDigest != null) {
			digestState.setCalculatedDigest(dataDigest.getBytes());
			DigestAlgorithm digestAlgorithm = DigestAlgorithm
					.lookupAlgorithmCanonical(dataDigest.getAlgorithmName());
			AlgorithmSpec digestAlgorithmSpec = new AlgorithmSpec(
					digestAlgorithm);
			digestState.setAlgorithmSpec(digestAlgorithmSpec);
		}

		SignerInfo signerInfo = signature.getSignerInfo(signerInfoId);

		// this is the algorithm used for verifying the SignedAttributes
		// signature
		IDigester digester;
		try {
			digester = signature.getDigester(signerInfoId);
		} catch (NoSuchAlgorithmException e) {
			// An unknown digest algorithm stops here, marking both the signature and the digest
			// invalid with the same message naming the algorithm OID.
			IValidationMessage msg = CommonValidationMessages
					.ERROR_ALGORITHM_UNKNOWN(e,
							signature.getHashAlgorithmOID(signerInfoId));
			VSSignature state = new VSSignature(dataDigest);
			state.setSignatureState(VSMathematicalSignature.createInvalid(msg));
			state.addDigestState(VSDigest.createInvalid(msg));
			return state;
		}

		SignedAttributes signedAttrs = signerInfo.getSignedAttrs();

		// check messageDigest vs data
		IDigest messageDigest = signature.getMessageDigest(signerInfo);
		// A missing messageDigest attribute invalidates the digest state but does not stop the
		// check; the signature over the attributes is still verified below.
		if (messageDigest == null) {
			IValidationMessage msg = ValidationMessage.createError(Msg
					.getString(
							"CMSSignatureEntryValidator.SignedAttributeMessageDigestMissing") //$NON-NLS-1$
					);
			digestState.invalidate(msg);
		} else {
			digestState.setReferenceDigest(messageDigest.getBytes());
			if (digestState.getAlgorithmSpec() == null) {
				// this is the data digest algorithm
				DigestAlgorithm digestAlgorithm = DigestAlgorithm
						.lookupAlgorithm(messageDigest.getAlgorithmName());
				AlgorithmSpec digestAlgorithmSpec = new AlgorithmSpec(
						digestAlgorithm);
				digestState.setAlgorithmSpec(digestAlgorithmSpec);
			}
			if (dataDigest != null) {
				// Equal digests raise the state by 0, while a mismatch raises it by 3 and adds the
				// digest error; no comparison is made when dataDigest is null.
				if (messageDigest.equals(dataDigest)) {
					digestState
							.increaseState(0);
				} else {
					digestState
							.increaseState(3);
					digestState
							.addMessage(CommonValidationMessages.ERROR_DIGEST_VERIFIED_FALSE());
				}
			}
		}

		// The signed attributes are digested in their SET encoding, which is the form CMS signs,
		// not as they are tagged inside the signer info.
		byte[] derEncoded = signedAttrs.derSetEncoded();

		signedDigest = digester.digest(derEncoded);

		// The attributes digest is checked against the PKCS#1 signature through validatePkcs1.
		// That call does not compare the signed content with this digest.
		IVSSignature pkcs1State = validatePkcs1(signature, signerInfoId,
				signedDigest);
		// digstState has no reference value, it is taken from inner
		// signature
		if (digestState.getReferenceDigest() == null
				&& pkcs1State.getDigestStates().size() != 0) {
			// This runs only when the messageDigest attribute was absent; the reference value is
			// then taken from the first digest state the PKCS#1 check reports.
			byte[] pkcs1SignedDigest = pkcs1State.getDigestStates().get(0)
					.getReferenceDigest();
			digestState.setReferenceDigest(pkcs1SignedDigest);
		}

		// The combined result takes its signature state from the PKCS#1 check and carries only the
		// attribute digest state; an undefined digest state raises the overall state by 2.
		VSSignature state = new VSSignature(dataDigest);
		state.setSignatureState(pkcs1State.getSignatureState());
		state.addDigestState(digestState);
		if (digestState.isUndefined()) {
			state.increaseState(2);
		}
		return state;
	}

	@Override
	public IVSSignatureEntry validate(ISignatureEntry signatureEntry,
			IDigest digest, IValidationParameters parameters) {
		// Only Pkcs7Sha1SignatureEntry instances may be passed here, because the cast throws
		// ClassCastException for any other entry type.
		Pkcs7Sha1SignatureEntry mySignatureEntry = (Pkcs7Sha1SignatureEntry) signatureEntry;

		CMSSignature signature = mySignatureEntry.getCmsSignature();
		IVSSignature signatureState = null;
		int signerInfoId = mySignatureEntry.getSignerInfoId();
		SignerInfo signerInfo = signature.getSignerInfo(signerInfoId);
		SignedAttributes signedAttrs = signerInfo.getSignedAttrs();
		try {
			// The presence of signed attributes picks the path; without them, validateDirect
			// verifies the signature against the digest of the signed content itself.
			if (signedAttrs == null) {
				signatureState = validateDirect(signature, signerInfoId,
						digest);
			} else {
				signatureState = validateSignedAttributes(signature,
						signerInfoId, digest);
			}
		} catch (IOException e) {
			// An IOException from either path yields a fresh signature state for the caller's
			// digest, invalidated with the I/O error, so validate reports the failure instead of
			// throwing.
			signatureState = new VSSignature(digest);
			((VSSignature) signatureState)
					.invalidate(CommonValidationMessages.ERROR_IO(e));
		}

		VSSignatureEntry entryState = new VSSignatureEntry(mySignatureEntry);
		entryState.setSignatureState(signatureState);
		return entryState;
	}

	/**
	 * Digests the signed content, verifies the signature against that digest, and then compares
	 * the signed content with the caller's document digest.
	 */
	protected IVSSignature validateDirect(CMSSignature signature,
			int signerInfoId, IDigest dataDigest) throws IOException {
		IDigester digester;
		try {
			digester = signature.getDigester(signerInfoId);
		} catch (NoSuchAlgorithmException e) {
			IValidationMessage msg = CommonValidationMessages
					.ERROR_ALGORITHM_UNKNOWN(e,
							signature.getHashAlgorithmOID(signerInfoId));
			VSSignature state = new VSSignature(dataDigest);
			state.setSignatureState(VSMathematicalSignature.createInvalid(msg));
			state.addDigestState(VSDigest.createInvalid(msg));
			return state;
		}

		IDigest signedDigest = digester.digest(signature.getSignedContent());

		IVSSignature state = validatePkcs1(signature, signerInfoId, signedDigest);
		basicValidateDataDigest(signature, dataDigest, state);
		return state;
	}

	/**
	 * Wraps the raw signature value into an EncodedSignature, together with the signer
	 * certificate, the signature algorithm OID and parameters, and the hash name derived from the
	 * digest algorithm OID. It then delegates to the validator the factory supplies for that
	 * entry, with empty parameters. A certificate error, a missing certificate or a
	 * GeneralSecurityException each returns a state built with 3 and one message.
	 */
	protected IVSSignature validatePkcs1(CMSSignature signature,
			int signerInfoId, IDigest signedDigest) throws IOException {
		SignerInfo signerInfo = signature.getSignerInfo(signerInfoId);
		byte[] encodedSignatureBytes = signerInfo.getSignature().getBytes();

		IX509PublicKeyCertificate cert;
		try {
			cert = signature.getSignerCertificate(signerInfoId);
		} catch (CertificateException e) {
			VSSignature state = new VSSignature(signedDigest,
					3);
			VSMathematicalSignature basicState = new VSMathematicalSignature(
					3);
			basicState.addMessage(CommonValidationMessages
					.ERROR_CERTIFICATE(e));
			state.setSignatureState(basicState);
			return state;
		}
		if (cert == null) {
			VSSignature state = new VSSignature(signedDigest,
					3);
			VSMathematicalSignature basicState = new VSMathematicalSignature(
					3);
			basicState.addMessage(CommonValidationMessages
					.ERROR_CERTIFICATE_NOT_AVAILABLE());
			state.setSignatureState(basicState);
			return state;
		}

		AlgorithmIdentifier signatureAlgorithm = signerInfo
				.getSignatureAlgorithm();
		try {
			String digestAlgoOID = signerInfo.getDigestAlgorithm()
					.getAlgorithm();
			String digestAlgoName = SignatureAlgorithm
					.getHashAlgorithmName(digestAlgoOID);
			EncodedSignature encodedSignature = EncodedSignature.create(
					encodedSignatureBytes,
					signatureAlgorithm.getAlgorithm(),
					signatureAlgorithm.getParametersEncoded(), cert,
					digestAlgoName);
			EncodedSignatureEntry entry = encodedSignature.getEntry();
			ISignatureEntryValidator pkcs1Validator = SignatureEntryValidatorFactory
					.get().createValidator(entry, Args.create());
			IVSSignatureEntry state = pkcs1Validator
					.validate(entry, signedDigest,
							new ValidationParameters());
			return state.getSignatureState();
		} catch (GeneralSecurityException e) {
			VSSignature state = new VSSignature(signedDigest,
					3);
			VSMathematicalSignature basicState = new VSMathematicalSignature(
					3);
			basicState.addMessage(CommonValidationMessages
					.ERROR_SIGNATURE(e));
			state.setSignatureState(basicState);
			return state;
		}
	}

	/**
	 * Unlike validateDirect, this passes the digest of the signed content on as the value the
	 * messageDigest attribute must match, and then also compares the content with the caller's
	 * document digest.
	 */
	protected IVSSignature validateSignedAttributes(CMSSignature signature,
			int signerInfoId, IDigest dataDigest) throws IOException {
		IDigester digester;
		try {
			digester = signature.getDigester(signerInfoId);
		} catch (NoSuchAlgorithmException e) {
			IValidationMessage msg = CommonValidationMessages
					.ERROR_ALGORITHM_UNKNOWN(e,
							signature.getHashAlgorithmOID(signerInfoId));
			VSSignature state = new VSSignature(dataDigest);
			state.setSignatureState(VSMathematicalSignature.createInvalid(msg));
			state.addDigestState(VSDigest.createInvalid(msg));
			return state;
		}

		IDigest signedDigest = digester.digest(signature.getSignedContent());

		IVSSignature state = basicValidateSignedAttributes(signature,
				signerInfoId, signedDigest);

		basicValidateDataDigest(signature, dataDigest, state);
		return state;
	}

}
