/*
 * Checks the signature of an X.509 certificate, CRL or BouncyCastle OCSP basic response against a
 * given signer certificate. Each nested subclass only extracts four things from its element type:
 * algorithm OID, encoded algorithm parameters, signature bytes and the signed (TBS) bytes.
 * basicValidate hashes the TBS bytes with the hash algorithm taken from the decoded signature and
 * hands the digest to an entry validator from SignatureEntryValidatorFactory. validate adds a
 * per-element cache held in the element's attributes. Checked failures come back as an invalid
 * VSSignature carrying a message instead of an exception.
 */
package de.obvara.security.app.validation;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.crl.IX509CRL;
import de.obvara.security.signature.EncodedSignature;
import de.obvara.security.signature.EncodedSignatureEntry;
import de.obvara.security.standard.validation.CommonValidationMessages;
import de.obvara.security.standard.validation.VSSignature;
import de.obvara.security.validation.IVSSignature;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.digest.IDigester;
import de.obvara.tools.functor.Args;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;

/**
 * Unified signature validator for X509-artifacts.
 * 
 */
public abstract class X509SignatureValidator<T> {

	/**
	 * The signed bytes of a certificate are its certificate info.
	 */
	protected static class CertificateSignatureValidator extends
			X509SignatureValidator<IX509Certificate> {
		@Override
		protected String getSigAlgOID(IX509Certificate element) {
			return element.getSigAlgOID();
		}

		@Override
		protected byte[] getSigAlgParams(IX509Certificate element) {
			return element.getSigAlgParams();
		}

		@Override
		protected byte[] getSignature(IX509Certificate element) {
			return element.getSignature();
		}

		@Override
		protected byte[] getTBS(IX509Certificate element)
				throws GeneralSecurityException {
			return element.getCertificateInfo();
		}

	}

	/**
	 * The signed bytes of a CRL come from getCertInfoList.
	 */
	protected static class CRLSignatureValidator extends
			X509SignatureValidator<IX509CRL> {
		@Override
		protected String getSigAlgOID(IX509CRL element) {
			return element.getSigAlgOID();
		}

		@Override
		protected byte[] getSigAlgParams(IX509CRL element) {
			return element.getSigAlgParams();
		}

		@Override
		protected byte[] getSignature(IX509CRL element) {
			return element.getSignature();
		}

		@Override
		protected byte[] getTBS(IX509CRL element)
				throws GeneralSecurityException {
			return element.getCertInfoList();
		}

	}

	/**
	 * Adapts the BouncyCastle OCSP response, whose OID is an object that must be turned into its
	 * dotted string.
	 */
	protected static class OCSPSignatureValidator extends
			X509SignatureValidator<BasicOCSPResp> {
		@Override
		protected String getSigAlgOID(BasicOCSPResp element) {
			return element.getSignatureAlgOID().getId();
		}

		@Override
		protected byte[] getSigAlgParams(BasicOCSPResp element)
				throws IOException {
			// Algorithm parameters may be absent; null is then passed on, otherwise their encoded
			// ASN.1 form.
			ASN1Encodable encodable = element.getSignatureAlgorithmID()
					.getParameters();
			return encodable == null ? null : encodable.toASN1Primitive()
					.getEncoded();
		}

		@Override
		protected byte[] getSignature(BasicOCSPResp element) {
			return element.getSignature();
		}

		@Override
		protected byte[] getTBS(BasicOCSPResp element)
				throws GeneralSecurityException {
			return element.getTBSResponseData();
		}

	}

	/**
	 * Holds a SoftReference to the last result, so the garbage collector may clear the cache under
	 * memory pressure.
	 */
	private static final Attribute ATTR_SIGNATURESTATE = new Attribute(
			"signatureState"); //$NON-NLS-1$

	/**
	 * Attribute key under which the certificate used for the cached validation result is kept.
	 */
	private static final Attribute ATTR_SIGNATURECERT = new Attribute(
			"signatureCert"); //$NON-NLS-1$

	/**
	 * Each factory call returns a new, stateless instance.
	 */
	public static X509SignatureValidator<IX509Certificate> createCertificateInstance() {
		return new CertificateSignatureValidator();
	}

	public static X509SignatureValidator<IX509CRL> createCRLInstance() {
		return new CRLSignatureValidator();
	}

	public static X509SignatureValidator<BasicOCSPResp> createOCSPInstance() {
		return new OCSPSignatureValidator();
	}

	protected IVSSignature basicValidate(T element,
			IX509PublicKeyCertificate signatureCert) {
		final String sigAlgOID = getSigAlgOID(element);
		// Without an OID nothing can be decoded, so the result is invalid with no digest attached.
		if (sigAlgOID == null) {
			VSSignature state = new VSSignature(null, IValidationState.STATE_INVALID);
			state.addMessage(CommonValidationMessages
					.ERROR_ALGORITHM_UNKNOWN(null, "no algorithm provided")); //$NON-NLS-1$
			return state;
		}
		// Declared outside the try so the catch blocks can attach the digest; it stays null if the
		// failure came before hashing.
		IDigest digest = null;
		try {
			byte[] sig = getSignature(element);
			final byte[] params = getSigAlgParams(element);
			EncodedSignature encodedSignature = EncodedSignature.create(sig,
					sigAlgOID, params, signatureCert);
			// The digest algorithm is not chosen here but follows from the signature OID as
			// decoded by EncodedSignature.
			digest = getDigest(
					element,
					encodedSignature.getHashAlgorithmSpec()
							.getAlgorithm().getCanonicalName());
			EncodedSignatureEntry signatureEntry = encodedSignature.getEntry();
			ISignatureEntryValidator validator = createValidator(signatureEntry);
			// A fresh ValidationParameters is passed, so no trusted or additional certificates are
			// set and any date lookup falls back to the current time.
			IVSSignatureEntry signatureEntryState = validator.validate(
					signatureEntry, digest, new ValidationParameters());
			return signatureEntryState.getSignatureState();
		} catch (NoSuchAlgorithmException e) {
			VSSignature state = new VSSignature(digest, IValidationState.STATE_INVALID);
			state.addMessage(CommonValidationMessages
					.ERROR_ALGORITHM_UNKNOWN(e, e.getMessage()));
			return state;
		} catch (GeneralSecurityException e) {
			VSSignature state = new VSSignature(digest, IValidationState.STATE_INVALID);
			state.addMessage(CommonValidationMessages.ERROR_CERTIFICATE(e));
			return state;
		} catch (IOException e) {
			VSSignature state = new VSSignature(digest, IValidationState.STATE_INVALID);
			state.addMessage(CommonValidationMessages.ERROR_IO(e));
			return state;
		}
	}

	protected ISignatureEntryValidator createValidator(
			EncodedSignatureEntry signatureEntry) {
		return SignatureEntryValidatorFactory.get().createValidator(
				signatureEntry, Args.create());
	}

	/**
	 * Hashes the element's TBS bytes in one call; an unknown name fails with
	 * NoSuchAlgorithmException.
	 */
	protected IDigest getDigest(T element, String digestAlgName)
			throws NoSuchAlgorithmException, GeneralSecurityException {
		IDigester digester = DigestTools.createDigester(digestAlgName);
		return digester.digest(getTBS(element));
	}

	protected abstract String getSigAlgOID(T element);

	protected abstract byte[] getSigAlgParams(T element) throws IOException;

	protected abstract byte[] getSignature(T element);

	protected abstract byte[] getTBS(T element)
			throws GeneralSecurityException;

	/**
	 * Validates with caching; the cached result is reused only when it was produced for the same
	 * signatureCert instance while the soft reference survives.
	 */
	public IVSSignature validate(T element,
			IX509PublicKeyCertificate signatureCert) {
		IVSSignature state = null;
		if (element instanceof IAttributeSupport) {
			SoftReference<IVSSignature> signatureStateRef = (SoftReference<IVSSignature>) ((IAttributeSupport) element)
					.getAttribute(ATTR_SIGNATURESTATE);
			// A hit needs the very same certificate object (reference equality), not an equal one;
			// a null signatureCert matches only a result cached for null.
			if (signatureStateRef != null
					&& ((IAttributeSupport) element)
							.getAttribute(ATTR_SIGNATURECERT) == signatureCert) {
				state = signatureStateRef.get();
				// The soft reference may have been cleared, in which case validation runs again.
				if (state != null) {
					return state;
				}
			}
		}
		// Invalid results are cached as well, so a failed check is not repeated for the same
		// certificate.
		state = basicValidate(element, signatureCert);
		// Only one result per element is kept: validating with another certificate overwrites both
		// attributes, and the certificate is written before the state.
		if (element instanceof IAttributeSupport) {
			SoftReference<IVSSignature> signatureStateRef = new SoftReference<IVSSignature>(
					state);
			((IAttributeSupport) element).setAttribute(ATTR_SIGNATURECERT,
					signatureCert);
			((IAttributeSupport) element).setAttribute(ATTR_SIGNATURESTATE,
					signatureStateRef);
		}
		return state;
	}

}
