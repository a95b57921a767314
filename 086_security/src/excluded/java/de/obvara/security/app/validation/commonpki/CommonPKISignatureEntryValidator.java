/*
 * Validates a signature entry's timestamps and certificates using PKI attributes carried in the
 * signature. Static helpers collect certificates, CRLs and OCSP responses from four places and
 * merge them: the supplied parameters, an adapter on the entry, the revocation attributes and the
 * timestamp-validation-data attribute. basicValidate puts the merged data into a copied parameter
 * object, then runs timestamp validation and then certificate validation, each switchable through
 * the two flags. Certificate validation chains certificate providers, validates the signer
 * certificate for the key purpose, checks it against the signed signing-certificate digest and
 * validates attribute certificates. Timestamps are checked by hashing the signature bytes with the
 * imprint algorithm and passing the digest to the context's timestamp validator.
 */
package de.obvara.security.app.validation.commonpki;

import de.obvara.security.algorithm.common.SignatureAlgorithm;
import de.obvara.security.app.validation.EnumKeyPurpose;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.app.validation.ValidationParameters;
import de.obvara.security.app.validation.common.ExtendedSignatureEntryValidator;
import de.obvara.security.app.validation.common.ValidationContext;
import de.obvara.security.certificate.IX509AttributeCertificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.common.CollectionCertificateProvider;
import de.obvara.security.certificate.provider.CompositeCertificateProvider;
import de.obvara.security.crl.IX509CRL;
import de.obvara.security.ocsp.IOCSPResponse;
import de.obvara.security.signature.ISignatureEntry;
import de.obvara.security.signature.attribute.IAttributeCertificatesAttribute;
import de.obvara.security.signature.attribute.IAttributeMap;
import de.obvara.security.signature.attribute.ICertificateValuesAttribute;
import de.obvara.security.signature.attribute.IRevocationValuesAttribute;
import de.obvara.security.signature.attribute.ISignatureTimestampAttribute;
import de.obvara.security.signature.attribute.ISignerAttributesAttribute;
import de.obvara.security.signature.attribute.ISignerAttributesV2Attribute;
import de.obvara.security.signature.attribute.ISigningCertificate;
import de.obvara.security.signature.attribute.ISigningCertificateAttribute;
import de.obvara.security.signature.attribute.ITimestampValidationDataAttribute;
import de.obvara.security.standard.validation.CommonValidationMessages;
import de.obvara.security.standard.validation.ExtendedValidationData;
import de.obvara.security.standard.validation.VSCertificate;
import de.obvara.security.standard.validation.VSSignatureEntry;
import de.obvara.security.standard.validation.VSTimestamp;
import de.obvara.security.standard.validation.ValidationMessage;
import de.obvara.security.standard.validation.ValidationState;
import de.obvara.security.timestamp.ITimestamp;
import de.obvara.security.validation.IExtendedValidationData;
import de.obvara.security.validation.IExtendedValidationDataSupport;
import de.obvara.security.validation.IVSCertificate;
import de.obvara.security.validation.IVSTimestamp;
import de.obvara.tools.adapter.AdapterTools;
import de.obvara.tools.date.DateEnvironment;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.digest.IDigester;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Generic PKI validator for signature entries.
 * 
 */
public class CommonPKISignatureEntryValidator extends ExtendedSignatureEntryValidator {

	/**
	 * Message bundle for the localized texts used when invalidating or warning: signer digest
	 * mismatch, unmatched attribute certificate, and a signing date in the future.
	 */
	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Logger receiving WARN entries when an attribute fails to decode; such failures are logged
	 * and the attribute is treated as absent instead of aborting validation.
	 */
	private static ILogger Log = PACKAGE.Log;

	/**
	 * Search for attribute certificates in signedAttributes of signatureEntry.
	 * 
	 * @param signatureEntry
	 * @return A List of certificates or an empty list
	 * @throws IOException
	 */
	protected static List<IX509AttributeCertificate> getAttributeCertificates(
			ISignatureEntry signatureEntry) throws IOException {
		// The three attributes are tried in a fixed order and the first one present wins, so an
		// entry carrying both signer-attributes-v2 and signer-attributes yields only the v2
		// certificates.
		IAttributeMap attributes = signatureEntry.getSignedAttributes();
		// signer-attributes-v2
		ISignerAttributesV2Attribute attrCertificatesAttribute = (ISignerAttributesV2Attribute) attributes
				.get("0.4.0.19122.1.1");
		if (attrCertificatesAttribute != null) {
			return Arrays.asList(attrCertificatesAttribute
					.getCertifiedAttributes());
		}

		// signer-attributes
		ISignerAttributesAttribute deprecatedAttrCertificatesAttribute = (ISignerAttributesAttribute) attributes
				.get("1.2.840.113549.1.9.16.2.18");
		if (deprecatedAttrCertificatesAttribute != null) {
			return Arrays.asList(deprecatedAttrCertificatesAttribute
					.getCertifiedAttributes());
		}

		// Last fallback, read as an attribute certificates attribute; its certificates are
		// returned the same way as the two signer-attribute forms.
		IAttributeCertificatesAttribute inDirAttrCertificatesAttribute = (IAttributeCertificatesAttribute) attributes
				.get("2.5.4.58");
		if (inDirAttrCertificatesAttribute != null) {
			return Arrays.asList(inDirAttrCertificatesAttribute
					.getAttributeCertificates());
		}

		// With no attribute present an immutable empty list is returned, which
		// validateAttributeCertificates turns into an empty state list.
		return Collections.emptyList();
	}

	/**
	 * Get all extended validation data supplied in the context (set of supplied
	 * data, attributes of signatureEntry or available in containing entity).
	 * 
	 * @param signatureEntry
	 * @param parameters
	 * @return All supplied validation data
	 * @throws IOException
	 */
	protected static IExtendedValidationData getExtendedValidationData(
			ISignatureEntry signatureEntry, IValidationParameters parameters)
			throws IOException {

		// The four sources are gathered and passed to mergeValidationData in this order; the
		// parameters' own data may be null, as may the adapter result.
		IExtendedValidationData supplied = parameters
				.getExtendedValidationData();
		IExtendedValidationData fromEntity = getExtendedValidationDataFromEntry(signatureEntry);
		// Both attribute-based sources either build a fresh ExtendedValidationData or throw, so at
		// least two non-null values reach the merge from this method.
		IExtendedValidationData fromAttrs = getExtendedValidationDataFromAttributes(signatureEntry);
		IExtendedValidationData fromTSAttrs = getTimestampValidationDataFromAttributes(signatureEntry);

		return mergeValidationData(supplied, fromEntity, fromAttrs, fromTSAttrs);
	}

	/**
	 * Search for extended validation data in the unsigned (and, for the Adobe
	 * revocation info, the signed) attributes of signatureEntry.
	 * 
	 * @param signatureEntry
	 * @return the certificates, crls and ocsp responses found
	 * @throws IOException
	 */
	protected static IExtendedValidationData getExtendedValidationDataFromAttributes(
			ISignatureEntry signatureEntry) throws IOException {
		IAttributeMap groupUnsignedAttributes = signatureEntry
				.getUnsignedAttributes();
		IAttributeMap groupSignedAttributes = signatureEntry
				.getSignedAttributes();

		// unsigned certificate-values attribute
		ICertificateValuesAttribute certValuesAttr = null;
		// A decoding failure is only logged; certValuesAttr then stays null and an empty
		// certificate array is used, so revocation data can still be collected.
		try {
			certValuesAttr = (ICertificateValuesAttribute) groupUnsignedAttributes
					.get("1.2.840.113549.1.9.16.2.23");
		} catch (Exception e) {
			Log.log(Level.WARN,
					"Error decoding certificate-values attribute: "
							+ e.getMessage(), new Object[] { e });
		}
		IX509PublicKeyCertificate[] extValCerts = null;
		if (certValuesAttr != null) {
			extValCerts = certValuesAttr.getCertificateValues();
		} else {
			// An empty array stands in for an absent or undecodable attribute, matching the empty
			// CRL and OCSP arrays used below.
			extValCerts = new IX509PublicKeyCertificate[0];
		}

		// unsigned revocation-values attribute
		IRevocationValuesAttribute revValueAttr = null;
		try {
			revValueAttr = (IRevocationValuesAttribute) groupUnsignedAttributes
					.get("1.2.840.113549.1.9.16.2.24");
		} catch (Exception e) {
			Log.log(Level.WARN,
					"Error decoding revocation-values attribute: "
							+ e.getMessage(), new Object[] { e });
		}

		// fall back to the signed adbe-revocationInfoArchival attribute
		if (revValueAttr == null) {
			// Reached when the unsigned revocation-values attribute is missing or failed to
			// decode; the signed adbe-revocationInfoArchival attribute is read as the same
			// revocation-values type and supplies CRLs and OCSPs the same way.
			try {
				revValueAttr = (IRevocationValuesAttribute) groupSignedAttributes
						.get("1.2.840.113583.1.1.8");
			} catch (Exception e) {
				Log.log(Level.WARN,
						"Error decoding adbe-revocationInfoArchival attribute: "
								+ e.getMessage(), new Object[] { e });
			}
		}

		IX509CRL[] crls;
		IOCSPResponse[] ocsps;
		// With neither revocation attribute usable, CRLs and OCSPs are empty while the
		// certificates found above are still returned.
		if (revValueAttr == null) {
			crls = new IX509CRL[0];
			ocsps = new IOCSPResponse[0];
		} else {
			crls = revValueAttr.getCRLs();
			ocsps = revValueAttr.getOCSPs();
		}
		return new ExtendedValidationData(crls, ocsps, extValCerts);
	}

	/**
	 * Get certificates stored in the signature container possibly supplied with
	 * the signature (and so not stored in the signature information).
	 * 
	 * @param signatureEntry
	 * @return certificates supplied with the signature
	 * @throws IOException
	 */
	protected static IExtendedValidationData getExtendedValidationDataFromEntry(
			ISignatureEntry signatureEntry) throws IOException {
		// The entry is adapted to IExtendedValidationDataSupport with null as the fallback; an
		// entry that cannot be adapted yields null, which mergeValidationData skips.
		IExtendedValidationDataSupport vds = (IExtendedValidationDataSupport) AdapterTools
				.getAdapter(signatureEntry,
						IExtendedValidationDataSupport.class, null);
		if (vds == null) {
			return null;
		} else {
			return vds.getExtendedValidationData();
		}
	}

	/**
	 * Get certificates, crls and ocsp responses for timestamp validation
	 * supplied in the signature.
	 * 
	 * @param signatureEntry
	 * @return certificates supplied with the signature
	 * @throws IOException
	 */
	protected static IExtendedValidationData getTimestampValidationDataFromAttributes(
			ISignatureEntry signatureEntry) throws IOException {

		IAttributeMap groupUnsignedAttributes = signatureEntry
				.getUnsignedAttributes();

		ITimestampValidationDataAttribute timestampValidationDataAttr = null;
		// Same pattern as the certificate-values lookup: decoding errors are logged and handled as
		// a missing attribute.
		try {
			timestampValidationDataAttr = (ITimestampValidationDataAttribute) groupUnsignedAttributes
					.get(ITimestampValidationDataAttribute.OID);
		} catch (Exception e) {
			Log.log(Level.WARN,
					"Error decoding timestamp-validation-data attribute: "
							+ e.getMessage(), new Object[] { e });
		}
		IX509PublicKeyCertificate[] extValCerts = null;
		IX509CRL[] crls = null;
		IOCSPResponse[] ocsps = null;

		// A missing attribute yields an object with three empty arrays, so this method never
		// returns null.
		if (timestampValidationDataAttr == null) {
			extValCerts = new IX509PublicKeyCertificate[0];
			crls = new IX509CRL[0];
			ocsps = new IOCSPResponse[0];
		} else {
			extValCerts = timestampValidationDataAttr.getCertificateValues();
			crls = timestampValidationDataAttr.getCRLs();
			ocsps = timestampValidationDataAttr.getOCSPs();
		}
		return new ExtendedValidationData(crls, ocsps, extValCerts);

	}

	/**
	 * Concatenate all non-null validationData lists (or when only one is left
	 * use this list without further processing).
	 * 
	 * @param validationObjects
	 * @return the merged data or null if there is none
	 */
	protected static IExtendedValidationData mergeValidationData(
			IExtendedValidationData... validationObjects) {

		// Only non-null arguments are added, in argument order; for example (null, null, A, B)
		// adds A and then B.
		CompositeValidationData combinedValidationData = new CompositeValidationData();
		for (IExtendedValidationData currentValidationData : validationObjects) {
			if (currentValidationData != null) {
				combinedValidationData.addElement(currentValidationData);
			}
		}

		List<IExtendedValidationData> entries = combinedValidationData
				.getElements();
		// With every argument null the result is null; with one non-null argument, as in (null,
		// A), that object itself is returned; with two or more the composite is returned.
		if (entries.isEmpty()) {
			// avoid empty data
			return null;
		} else if (entries.size() == 1) {
			// avoid composite if possible
			return entries.get(0);
		} else {
			return combinedValidationData;
		}
	}

	/**
	 * Switch read by basicValidate; when false the signature-time-stamp attribute is not examined
	 * at all.
	 */
	private boolean validateTimestamps = true;

	/**
	 * Switch read by basicValidate; when false neither the signer certificate nor attribute
	 * certificates are validated.
	 */
	private boolean validateCertificates = true;

	public CommonPKISignatureEntryValidator(IArgs validatorArgs) {
		super(validatorArgs);
	}

	@Override
	protected void basicValidate(ISignatureEntry signatureEntry,
			VSSignatureEntry vsEntry, IValidationParameters parameters) {
		IExtendedValidationData extValData;
		// An IOException while collecting validation data marks the certificate state invalid and
		// returns before any timestamp or certificate validation, even when both switches are off.
		try {
			extValData = getExtendedValidationData(signatureEntry, parameters);
		} catch (IOException e) {
			vsEntry.setCertificateState(VSCertificate
					.createInvalid(CommonValidationMessages.ERROR_CERTIFICATE(e)));
			return;
		}
		if (extValData != null) {
			// expand the validation parameters with the extracted data
			ValidationParameters newParams = ValidationParameters.copy(parameters);
			newParams.setExtendedValidationData(extValData);
			parameters = newParams;
		}

		// Timestamps are validated before certificates, and both receive the same extended
		// parameters.
		if (isValidateTimestamps()) {
			validateTimestamps(signatureEntry, vsEntry, parameters);
		}
		if (isValidateCertificates()) {
			validateCertificates(signatureEntry, vsEntry, parameters);
		}
	}

	/**
	 * Compares the signer certificate with the first reference in the signed
	 * signing-certificate-v2 attribute, or in signing-certificate when v2 is absent. The
	 * reference's own digest algorithm is applied to the certificate's encoded bytes. A mismatch,
	 * an unknown algorithm or an encoding failure invalidates a new VSCertificate built from
	 * validatedCertificate. With no attribute or no reference, validatedCertificate is returned
	 * unchanged.
	 */
	private IVSCertificate checkSignerCertificateIntegrity(
			IX509PublicKeyCertificate certificate, IAttributeMap signedAttributes,
			IVSCertificate validatedCertificate) {
		ISigningCertificateAttribute signingCertificateAttribute;
		try {
			// signing-certificate-v2, then signing-certificate
			signingCertificateAttribute = (ISigningCertificateAttribute) signedAttributes
					.get("1.2.840.113549.1.9.16.2.47");
			if (signingCertificateAttribute == null) {
				signingCertificateAttribute = (ISigningCertificateAttribute) signedAttributes
						.get("1.2.840.113549.1.9.16.2.12");
			}
		} catch (IOException e) {
			// An unreadable attribute does not return the bare validation result; it wraps that
			// result and marks it invalid with an I/O error.
			Log.warn(e.getMessage(), new Object[] { e });
			VSCertificate vsCertificate = new VSCertificate(validatedCertificate);
			vsCertificate.invalidate(CommonValidationMessages.ERROR_IO(e));
			return vsCertificate;
		}

		if (signingCertificateAttribute != null) {
			ISigningCertificate[] signingCertificates = signingCertificateAttribute
					.getSigningCertificates();
			if (signingCertificates != null && signingCertificates.length > 0) {
				// Only the first reference is compared; any further references in the attribute
				// are ignored.
				ISigningCertificate referencedSigningCertificate = signingCertificates[0];
				VSCertificate vsCertificate = new VSCertificate(
						validatedCertificate);
				IDigest digest = referencedSigningCertificate.getDigest();
				try {
					IDigester digester = DigestTools
							.createDigester(digest
							.getAlgorithmName());
					IDigest calculatedDigest = digester
							.digest(certificate.getEncoded());
					if (!calculatedDigest.equals(digest)) {
						vsCertificate.invalidate(Msg.getString(
								"CommonPKISignatureEntryValidator.SignerCertificateDigestCorrupt"));
					}
				} catch (NoSuchAlgorithmException e) {
					vsCertificate
							.invalidate(CommonValidationMessages.ERROR_ALGORITHM_UNKNOWN(e,
									digest.getAlgorithmName()));
				} catch (CertificateEncodingException e) {
					vsCertificate.invalidate(CommonValidationMessages
							.ERROR_CERTIFICATE(e));
				}

				// Returned even when the digests match, so whenever a reference exists the caller
				// gets the new wrapper rather than validatedCertificate.
				return vsCertificate;
			}
		}

		// no signing-certificate attribute in signed attributes, return
		// unaltered vs certificate
		return validatedCertificate;
	}

	public boolean isValidateCertificates() {
		return validateCertificates;
	}

	public boolean isValidateTimestamps() {
		return validateTimestamps;
	}

	/**
	 * The switches are instance state, so changing one affects every later basicValidate call on
	 * this validator.
	 */
	public void setValidateCertificates(boolean validateCertificates) {
		this.validateCertificates = validateCertificates;
	}

	public void setValidateTimestamps(boolean validateTimestamps) {
		this.validateTimestamps = validateTimestamps;
	}

	/**
	 * Produces one state per attribute certificate, in input order. A certificate that matches the
	 * signer certificate is validated by the context's certificate validator. Any other gets an
	 * invalid state with the unmatched-attribute-certificate message and is not validated. Every
	 * state is then given severity 2 through a cast, which requires the returned state to be a
	 * ValidationState.
	 */
	private List<IVSCertificate> validateAttributeCertificates(
			List<IX509AttributeCertificate> attributeCertificates,
			IX509PublicKeyCertificate signerCertificate, IValidationParameters parameters) {

		if (attributeCertificates.isEmpty()) {
			return Collections.emptyList();
		}

		List<IVSCertificate> vsAttrCertificates = new ArrayList<>(
				attributeCertificates.size());

		for (IX509AttributeCertificate attributeCertificate : attributeCertificates) {
			IVSCertificate vsa;
			if (attributeCertificate.match(signerCertificate)) {
				vsa = ValidationContext.get().getCertificateValidator(
						).validate(attributeCertificate, parameters);
			} else {
				ValidationMessage errorMessage = ValidationMessage.createError(Msg.getString("CommonPKISignatureEntryValidator.UnmatchedAttributeCertificate")); //$NON-NLS-1$
				vsa = VSCertificate.createInvalid(attributeCertificate, errorMessage);
			}
			((ValidationState) vsa).setSeverity(2);
			vsAttrCertificates.add(vsa);
		}
		return vsAttrCertificates;
	}

	/**
	 * The signer certificate, stored certificates, attribute certificates and signed attributes
	 * are read up front. An IOException, a CertificateException or a missing signer certificate
	 * sets an invalid certificate state and stops, leaving attribute certificate states unset.
	 */
	protected void validateCertificates(ISignatureEntry signatureEntry,
			VSSignatureEntry vsSignatureEntry, IValidationParameters parameters) {

		IX509PublicKeyCertificate signerCertificate;
		List stored;
		List<IX509AttributeCertificate> attributeCertificates;
		IAttributeMap signedAttributes;
		try {
			signerCertificate = signatureEntry.getSignerCertificate();
			stored = signatureEntry.getAdditionalCertificates();
			attributeCertificates = getAttributeCertificates(signatureEntry);
			signedAttributes = signatureEntry.getSignedAttributes();
		} catch (IOException e) {
			vsSignatureEntry.setCertificateState(VSCertificate
					.createInvalid(CommonValidationMessages.ERROR_CERTIFICATE(e)));
			return;
		} catch (CertificateException e) {
			vsSignatureEntry.setCertificateState(VSCertificate
					.createInvalid(CommonValidationMessages.ERROR_CERTIFICATE(e)));
			return;
		}
		if (signerCertificate == null) {
			vsSignatureEntry.setCertificateState(VSCertificate
					.createInvalid(CommonValidationMessages.ERROR_CERTIFICATE_NOT_AVAILABLE()));
			return;
		}

		// A date given in the parameters wins; otherwise the entry's creation date is used, and a
		// creation date later than DateEnvironment's now only adds a warning. If both are null,
		// null is set as the date to test.
		Date dateToTest = parameters.basicGetDateToTest();
		if (dateToTest == null) {
			dateToTest = vsSignatureEntry.getCreationDate();
			if (dateToTest != null && dateToTest.after(DateEnvironment.get().now())) {
				vsSignatureEntry.addMessage(ValidationMessage.createWarning(
						Msg.getString("CommonPKISignatureEntryValidator.WarningSignatureDateInFuture"))); //$NON-NLS-1$
			}
		}

		ValidationParameters newParams = ValidationParameters.copy(parameters);
		// Certificate sources are registered in this order: the certificates stored with the
		// entry, then the extended-data certificates when there is at least one, then the provider
		// the parameters already held.
		CompositeCertificateProvider certificateProvider = new CompositeCertificateProvider();
		certificateProvider.registerCertificateProvider(new CollectionCertificateProvider(stored));
		IExtendedValidationData extVal = parameters.getExtendedValidationData();
		if (extVal != null) {
			IX509PublicKeyCertificate[] certificates = extVal.getCertificates();
			if (certificates.length > 0) {
				certificateProvider.registerCertificateProvider(new CollectionCertificateProvider(
						Arrays.asList(certificates)));
			}
		}
		// The old provider is read before setAdditionalCerts replaces it, so it ends up nested
		// inside the composite instead of being dropped.
		certificateProvider.registerCertificateProvider(newParams.getAdditionalCerts());
		newParams.setAdditionalCerts(certificateProvider);

		newParams.setDateToTest(dateToTest);

		// The signer certificate is first validated with the key purpose from the incoming
		// parameters, and that result then goes through the signing-certificate digest check
		// before being stored.
		vsSignatureEntry.setCertificateState(checkSignerCertificateIntegrity(signerCertificate,
				signedAttributes,
				validateSignerCertificate(signerCertificate, parameters.getKeyPurpose(), newParams)));

		// Attribute certificates are validated with newParams, which carries the combined
		// certificates and the chosen date, and are matched against the same signer certificate.
		vsSignatureEntry
				.setAttributeCertificateStates(validateAttributeCertificates(
				attributeCertificates, signerCertificate, newParams));
	}

	private IVSCertificate validateSignerCertificate(
			IX509PublicKeyCertificate certificate, EnumKeyPurpose purpose,
			IValidationParameters parameters) {
		// The key purpose is set on the object returned by copy, not on the passed parameters.
		ValidationParameters copyOfParameters = ValidationParameters.copy(parameters);
		copyOfParameters.setKeyPurpose(purpose);
		return ValidationContext.get().getCertificateValidator(
				).validate(certificate, copyOfParameters);
	}

	/**
	 * Hashes signedBytes with the hash algorithm named by the timestamp's message imprint OID and
	 * hands the digest to the context's timestamp validator; when signedBytes is null, no digest
	 * is made and null is passed on. A read failure, or an OID that SignatureAlgorithm cannot map
	 * to a hash name, ends in an invalid VSTimestamp without calling the timestamp validator.
	 */
	protected IVSTimestamp validateTimestamp(ITimestamp timestamp,
			byte[] signedBytes, IValidationParameters parameters) {

		IDigest messageDigest = null;
		if (signedBytes != null) {
			String messageImprintOid = null;
			try {
				messageImprintOid = timestamp.getTimestampInfo(
						).getMessageImprintAlgorithmOID();
				String digestAlgorithm = SignatureAlgorithm.getHashAlgorithmName(messageImprintOid);
				// An unmapped OID becomes a NoSuchAlgorithmException carrying the OID, so it gets
				// the same unknown-algorithm message as a digester that cannot be created.
				if (digestAlgorithm == null) {
					throw new NoSuchAlgorithmException(messageImprintOid);
				}

				IDigester digester = DigestTools.createDigester(digestAlgorithm);
				messageDigest = digester.digest(signedBytes);
			} catch (IOException e) {
				// If getTimestampInfo itself fails, messageImprintOid is still null, but this
				// branch reports only the I/O error and does not use it.
				VSTimestamp vsTimestamp = new VSTimestamp(timestamp);
				vsTimestamp.invalidate(CommonValidationMessages.ERROR_IO(e));
				return vsTimestamp;
			} catch (NoSuchAlgorithmException e) {
				VSTimestamp vsTimestamp = new VSTimestamp(timestamp);
				vsTimestamp.invalidate(CommonValidationMessages
						.ERROR_ALGORITHM_UNKNOWN(e, messageImprintOid));
				return vsTimestamp;
			}
		}

		IVSTimestamp vsTimestamp = ValidationContext.get().getTimestampValidator(
				).validate(timestamp, messageDigest, parameters);
		// Severity 2 is set through castOrCopy on the state the timestamp validator returned, as
		// is done for attribute certificate states.
		ValidationState.castOrCopy(vsTimestamp, VSTimestamp.class)
				.setSeverity(2);
		return vsTimestamp;

	}

	/**
	 * Validates every timestamp in the unsigned signature-time-stamp attribute and adds one state
	 * per timestamp to the entry, in array order. An absent attribute adds nothing. An attribute
	 * that cannot be decoded adds a single VSTimestamp with no timestamp, the value 3, and the
	 * exception's localized message as an error.
	 */
	protected void validateTimestamps(ISignatureEntry signatureEntry,
			VSSignatureEntry vsSignatureEntry, IValidationParameters parameters) {
		IAttributeMap unsignedAttributes = signatureEntry.getUnsignedAttributes();

		ISignatureTimestampAttribute tsAttribute;
		try {
			// signature-time-stamp attribute
			tsAttribute = (ISignatureTimestampAttribute) unsignedAttributes
					.get("1.2.840.113549.1.9.16.2.14");
			if (tsAttribute == null) {
				return;
			}
		} catch (IOException e) {
			// attribute not decodable, report a timestamp state with the error
			VSTimestamp vsTimestamp = new VSTimestamp(null, 3);
			vsTimestamp.addMessage(ValidationMessage.createError(
					e.getLocalizedMessage()));
			vsSignatureEntry.addTimestampState(vsTimestamp);
			return;
		}

		ITimestamp[] timestamps = tsAttribute.getTimestamps();
		// The signature value bytes are what each imprint covers; they are hashed again for every
		// timestamp because each may name a different algorithm.
		byte[] signedBytes = signatureEntry.getSignatureBytes();
		for (int i = 0; i < timestamps.length; i++) {
			IVSTimestamp vsTimestamp = validateTimestamp(timestamps[i],
					signedBytes, parameters);
			vsSignatureEntry.addTimestampState(vsTimestamp);
		}
	}

}
