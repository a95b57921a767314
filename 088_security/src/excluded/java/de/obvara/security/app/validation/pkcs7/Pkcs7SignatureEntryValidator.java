/*
 * Validates one signer of a PKCS#7 signature and wraps the outcome in a VSSignatureEntry. validate
 * picks a path from the signer's signed attributes: without them, validateDirect checks the
 * signature value straight against the supplied document digest. With them,
 * validateSignedAttributes compares the 'messageDigest' attribute with that digest, hashes the
 * encoded attribute set and checks the signature against that hash through validateDirect.
 * validatePkcs1 builds an EncodedSignature from the signer's certificate and algorithms and hands
 * it to a validator from SignatureEntryValidatorFactory. Failures are returned as invalid states
 * rather than thrown.
 */
package de.obvara.security.app.validation.pkcs7;

import de.obvara.asn1.cms.SignedAttributes;
import de.obvara.asn1.cms.SignerInfo;
import de.obvara.asn1.common.AlgorithmIdentifier;
import de.obvara.security.algorithm.common.SignatureAlgorithm;
import de.obvara.security.app.validation.BasicSignatureEntryValidator;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.app.validation.SignatureEntryValidatorFactory;
import de.obvara.security.app.validation.ValidationParameters;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.method.pkcs7.verification.PKCS7Signature;
import de.obvara.security.method.pkcs7.verification.PKCS7SignatureEntry;
import de.obvara.security.signature.EncodedSignature;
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
import de.obvara.tools.yalf.api.ILogger;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

/**
 * A validator for objects of {@link PKCS7SignatureEntry}
 * <p>
 * If the signature contains signed attributes these must be checked and a
 * matching of the signed attribute 'messageDigest' with the calculated document
 * hash must be performed.
 * <p>
 * If the signature does not contain signed attributes the signature is a direct
 * signature over the calculated document hash
 * <p>
 * This logic leads to at least two validation results. For the document
 * signature and one for the signed attributes.
 */
public class Pkcs7SignatureEntryValidator extends BasicSignatureEntryValidator {
	private static final ILogger Log = PACKAGE.Log;
	private static final IMessageBundle Msg = PACKAGE.Messages;

	public Pkcs7SignatureEntryValidator() {
		super();
	}

	@Override
	public IVSSignatureEntry validate(ISignatureEntry entry,
			final IDigest digest, IValidationParameters parameters) {
		// The cast throws ClassCastException for any entry that is not a PKCS7SignatureEntry.
		PKCS7SignatureEntry pkcs7Entry = (PKCS7SignatureEntry) entry;
		PKCS7Signature pkcs7Signature = pkcs7Entry.getPkcs7Signature();
		IVSSignature signatureState = null;
		int signerInfoId = pkcs7Entry.getSignerInfoId();
		// The signer index from the entry selects which SignerInfo of the shared PKCS7Signature is
		// checked.
		SignerInfo signerInfo = pkcs7Signature.getSignerInfo(signerInfoId);
		SignedAttributes signedAttrs = signerInfo.getSignedAttrs();
		try {
			// Absent signed attributes mean the signature value covers the document digest itself.
			if (signedAttrs == null) {
				signatureState = validateDirect(pkcs7Signature,
						signerInfoId,
						digest);
			} else {
				signatureState = validateSignedAttributes(pkcs7Signature,
						signerInfoId, digest);
			}
		} catch (IOException e) {
			// An IOException from either path still yields a result, as a signature state
			// invalidated with the I/O error.
			signatureState = new VSSignature(digest);
			((VSSignature) signatureState)
					.invalidate(CommonValidationMessages.ERROR_IO(e));
		}
		VSSignatureEntry result = new VSSignatureEntry(pkcs7Entry);
		result.setSignatureState(signatureState);
		return result;
	}

	protected IVSSignature validateDirect(PKCS7Signature pkcs7Signature,
			int signerInfoId, IDigest digest)
			throws IOException {
		return validatePkcs1(pkcs7Signature, signerInfoId, digest);
	}

	/**
	 * The signature is always checked against the given digest, which validateSignedAttributes
	 * sets to the hash of the signed attributes. Certificate and algorithm problems end early with
	 * a state built with value 3 and one message.
	 */
	protected IVSSignature validatePkcs1(PKCS7Signature pkcs7Signature,
			int signerInfoId, IDigest digest) throws IOException {
		final SignerInfo signerInfo = pkcs7Signature.getSignerInfo(
				signerInfoId);
		// Raw signature value bytes as stored in the SignerInfo.
		byte[] signatureValue = signerInfo.getSignature().getBytes();
		IX509PublicKeyCertificate signerCertificate;
		try {
			signerCertificate = pkcs7Signature
					.getSignerCertificate(signerInfoId);
		} catch (CertificateException e1) {
			// A certificate that cannot be read is reported in the result instead of being thrown.
			VSSignature signatureState = new VSSignature(digest,
					3);
			VSMathematicalSignature signature = new VSMathematicalSignature(
					3);
			signature.addMessage(CommonValidationMessages.ERROR_CERTIFICATE(
					e1));
			signatureState.setSignatureState(signature);
			return signatureState;
		}
		// A missing signer certificate gets its own message, separate from a certificate that
		// fails to parse.
		if (signerCertificate == null) {
			VSSignature signatureState = new VSSignature(digest,
					3);
			VSMathematicalSignature signature = new VSMathematicalSignature(
						3);
			signature
					.addMessage(CommonValidationMessages
							.ERROR_CERTIFICATE_NOT_AVAILABLE());
			signatureState.setSignatureState(signature);
			return signatureState;
		}
		AlgorithmIdentifier signatureAlgorithm = signerInfo
				.getSignatureAlgorithm();
		EncodedSignature encodedSignature = null;
		try {
			// The hash name comes from the SignerInfo's digest algorithm OID, not from the
			// signature algorithm identifier.
			String hashAlgorithmName = SignatureAlgorithm
					.getHashAlgorithmName(
							signerInfo.getDigestAlgorithm().getAlgorithm());
			encodedSignature = EncodedSignature.create(signatureValue,
					signatureAlgorithm.getAlgorithm(),
					signatureAlgorithm.getParametersEncoded(),
					signerCertificate, hashAlgorithmName);
		} catch (GeneralSecurityException e) {
			VSSignature signatureState = new VSSignature(digest,
					3);
			VSMathematicalSignature signature = new VSMathematicalSignature(
					3);
			signature.addMessage(CommonValidationMessages.ERROR_SIGNATURE(
					e));
			signatureState.setSignatureState(signature);
			return signatureState;
		}

		IValidationParameters parameters = new ValidationParameters();
		// The factory chooses a validator for the EncodedSignature. It receives fresh
		// ValidationParameters, and only the signature state of the entry it returns is kept.
		IVSSignatureEntry validatedEsm = (IVSSignatureEntry) SignatureEntryValidatorFactory
				.get().createValidator(encodedSignature, Args.create())
				.validate(encodedSignature, digest, parameters);
		return validatedEsm.getSignatureState();
	}

	protected IVSSignature validateSignedAttributes(
			PKCS7Signature pkcs7Signature, int signerInfoId, IDigest digest)
			throws IOException {
		IVSSignature signature = null;
		// The digest may be null. The calculated digest and algorithm name are then left unset,
		// and the name is taken from the attribute further down.
		VSDigest digestState = new VSDigest();
		if (digest != null) {
			digestState.setCalculatedDigest(digest.getBytes());
			digestState.setAlgorithmName(digest.getAlgorithmName());
		}
		SignerInfo signerInfo = pkcs7Signature.getSignerInfo(signerInfoId);
		try {
			// Called only so that an unknown hash algorithm fails early; the returned digester is
			// not used.
			pkcs7Signature
					.getDigester(signerInfoId);
		} catch (NoSuchAlgorithmException e) {
			IValidationMessage message = CommonValidationMessages
					.ERROR_ALGORITHM_UNKNOWN(e, pkcs7Signature
							.getHashAlgorithmOID(signerInfoId));
			VSSignature result = new VSSignature(digest);
			result.setSignatureState(VSMathematicalSignature
					.createInvalid(message));
			result.addDigestState(VSDigest.createInvalid(message));
			return result;
		}
		SignedAttributes signedAttrs = signerInfo.getSignedAttrs();
		// Reads the 'messageDigest' signed attribute, the reference value the document digest must
		// match.
		IDigest messageDigest = pkcs7Signature.getMessageDigest(signerInfo);
		if (messageDigest == null) {
			digestState.invalidate(ValidationMessage.createError(Msg
					.getString("Pkcs7Signature.SignedAttributeMessageDigestMissing") //$NON-NLS-1$
					));
		} else {
			digestState.setReferenceDigest(messageDigest.getBytes());
			if (digestState.getAlgorithmName() == null) {
				digestState.setAlgorithmName(messageDigest.getAlgorithmName());
			}
			if (digest != null) {
				// With a document digest present, equality raises the digest state by 0 and a
				// mismatch by 3 with an error message. Without one, the state is left unchanged.
				if (messageDigest.equals(digest)) {
					digestState.increaseState(0);
				} else {
					digestState.increaseState(
							3);
					digestState.addMessage(CommonValidationMessages
							.ERROR_DIGEST_VERIFIED_FALSE());
				}
			}
		}
		// The signature covers the DER encoding of the signed attributes as a SET, so this
		// encoding is hashed, not the document.
		byte[] derSetEncoded = signedAttrs.derSetEncoded();

		IDigester digester;
		try {
			digester = pkcs7Signature.getSignedAttributesDigester(signerInfoId);
		} catch (GeneralSecurityException e) {
			IValidationMessage message = CommonValidationMessages
					.ERROR_ALGORITHM_UNKNOWN(e, pkcs7Signature
							.getHashAlgorithmOID(signerInfoId));
			VSSignature result = new VSSignature(digest);
			result.setSignatureState(VSMathematicalSignature
					.createInvalid(message));
			result.addDigestState(VSDigest.createInvalid(message));
			return result;
		}
		IDigest calculatedDigest = digester.digest(derSetEncoded);
		// The attribute hash stands in as the digest for validateDirect, so the mathematical check
		// verifies the signature over the attributes.
		signature = validateDirect(pkcs7Signature, signerInfoId,
				calculatedDigest);
		// If the attribute gave no reference digest, the first digest state of the nested result
		// supplies one.
		if (digestState.getReferenceDigest() == null &&
				signature.getDigestStates().length != 0) {
			digestState.setReferenceDigest(signature.getDigestStates()[0]
					.getReferenceDigest());
		}
		// The nested mathematical state is combined with this method's own digest state, and the
		// nested digest states are not carried over.
		VSSignature result = new VSSignature(digest);
		result.setSignatureState(signature.getSignatureState());
		result.addDigestState(digestState);
		// an undefined digest state raises the overall state
		if (digestState.isUndefined()) {
			result.increaseState(2);
		}
		return result;
	}

}
