/*
 * Validates one CMS signature entry in two optional passes, embedded time-stamps and then
 * certificates, after gathering extended validation data (certificates, CRLs, OCSP responses) from
 * the caller's parameters, from the entry itself and from its attributes. basicValidate merges
 * that data and sets it on the object returned by ValidationParameters.copy, so both passes see it
 * and the caller's parameters are left as they were. The certificate pass checks the signer
 * certificate at a date taken from the parameters or from the entry's creation date, compares the
 * signer's digest with the signing-certificate attribute, and checks attribute certificates
 * against the signer. All results are written into the VSSignatureEntry passed in; nothing is
 * returned.
 */
package de.obvara.security.app.validation.commonpki;

import de.obvara.security.algorithm.common.SignatureAlgorithm;
import de.obvara.security.app.validation.EnumKeyPurpose;
import de.obvara.security.app.validation.ICertificateValidator;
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
import de.obvara.security.standard.validation.CommonValidationMessages;
import de.obvara.security.standard.validation.CommonValidationState;
import de.obvara.security.standard.validation.CompositeValidationData;
import de.obvara.security.standard.validation.ExtendedValidationData;
import de.obvara.security.standard.validation.VSCertificate;
import de.obvara.security.standard.validation.VSSignatureEntry;
import de.obvara.security.standard.validation.VSTimestamp;
import de.obvara.security.standard.validation.ValidationMessage;
import de.obvara.security.timestamp.ITimestampInfo;
import de.obvara.security.timestamp.ITimestampToken;
import de.obvara.security.validation.IExtendedValidationData;
import de.obvara.security.validation.IExtendedValidationDataSupport;
import de.obvara.security.validation.IVSCertificate;
import de.obvara.security.validation.IVSTimestamp;
import de.obvara.security.validation.IValidationMessage;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.adapter.AdapterTools;
import de.obvara.tools.date.DateEnvironment;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.digest.IDigester;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is the standard implementation for CMS SignatureEntry validation.
 */
public class CommonPKISignatureEntryValidator extends
		ExtendedSignatureEntryValidator {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	private static final Logger Log = LoggerFactory
			.getLogger(CommonPKISignatureEntryValidator.class);

	/**
	 * Returns the attribute certificates of the first source present, in this order:
	 * signer-attributes-v2, signer-attributes, then the attribute read as
	 * IAttributeCertificatesAttribute. Once one source is found, the later ones are not read. An
	 * IOException from a lookup reaches the caller, and validateCertificates turns it into an
	 * invalid certificate state.
	 */
	protected static List<IX509AttributeCertificate> getAttributeCertificates(
			ISignatureEntry entry) throws IOException {
		IAttributeMap signedAttributes = entry.getSignedAttributes();
		// signer-attributes-v2 attribute
		ISignerAttributesV2Attribute signerAttributesV2Attribute = (ISignerAttributesV2Attribute) signedAttributes
				.get("0.4.0.19122.1.1");
		// A present v2 attribute wins even if the older signer-attributes attribute is also there.
		// The result of Arrays.asList is fixed-size, so callers must not add to it.
		if (signerAttributesV2Attribute != null) {
			return Arrays.asList(signerAttributesV2Attribute
					.getCertifiedAttributes());
		}
		// signer-attributes attribute
		ISignerAttributesAttribute signerAttributesAttribute = (ISignerAttributesAttribute) signedAttributes
				.get("1.2.840.113549.1.9.16.2.18");
		if (signerAttributesAttribute != null) {
			return Arrays.asList(signerAttributesAttribute
					.getCertifiedAttributes());
		}
		IAttributeCertificatesAttribute attributeCertificatesAttribute = (IAttributeCertificatesAttribute) signedAttributes
				.get("2.5.4.58");
		if (attributeCertificatesAttribute != null) {
			return Arrays.asList(attributeCertificatesAttribute
					.getAttributeCertificates());
		}
		// No source present means no attribute certificates, and validateAttributeCertificates
		// then returns an empty list too.
		return Collections.emptyList();
	}

	/**
	 * Get the complete extended validation data available for signature entry.
	 *
	 * This means extended validation data supplied as a parameter,
	 * <em>plus</em> extended validation data directly embedded with the
	 * signature, <em>plus</em> extended validation data activated via
	 * attributes on the signature entry.
	 *
	 * @throws IOException
	 */
	protected static IExtendedValidationData getExtendedValidationData(
			ISignatureEntry signatureEntry, IValidationParameters parameters)
			throws IOException {
		// The merge order is parameter data, then data embedded in the entry, then data from
		// attributes. Any of the three that is null is skipped by mergeValidationData.
		IExtendedValidationData paramData = parameters
				.getExtendedValidationData();
		IExtendedValidationData entryData = getExtendedValidationDataFromEntry(signatureEntry);
		IExtendedValidationData attributeData = getExtendedValidationDataFromAttributes(signatureEntry);
		return mergeValidationData(paramData,
				entryData, attributeData);
	}

	/**
	 * Get the extended validation data based on the attached attributes for a
	 * signature entry.
	 *
	 * this method will return an {@link IExtendedValidationData} always (even if
	 * empty).
	 *
	 * @param signatureEntry
	 *            The entry to inspect.
	 * @return A possibly empty {@link IExtendedValidationData}.
	 * @throws IOException
	 */
	protected static IExtendedValidationData getExtendedValidationDataFromAttributes(
			ISignatureEntry signatureEntry) throws IOException {
		IAttributeMap unsignedAttributes = signatureEntry
				.getUnsignedAttributes();
		IAttributeMap signedAttributes = signatureEntry.getSignedAttributes();

		//
		// CERTIFICATES
		// -------------------------------------------------------------------------
		ICertificateValuesAttribute certificateValuesAttribute = null;
		// Each attribute lookup has its own try block, and any Exception is caught, not only
		// IOException. A decoding failure is logged and treated as an absent attribute, so the
		// remaining sources can still be used.
		try {
			certificateValuesAttribute = (ICertificateValuesAttribute) unsignedAttributes
					.get("1.2.840.113549.1.9.16.2.23");
		} catch (Exception e) {
			Log.warn("Error decoding certificate-values attribute: "
					+ e.getMessage(), e);
		}
		IX509PublicKeyCertificate[] certificates;
		// When certificate-values is missing, an empty array is used instead of null, so
		// ExtendedValidationData always receives non-null arrays.
		if (certificateValuesAttribute != null) {
			certificates = certificateValuesAttribute.getCertificateValues();
		} else {
			certificates = new IX509PublicKeyCertificate[0];
		}

		//
		// REVOCATION
		// -------------------------------------------------------------------------
		IRevocationValuesAttribute revocationValuesAttribute = null;
		try {
			revocationValuesAttribute = (IRevocationValuesAttribute) unsignedAttributes
					.get("1.2.840.113549.1.9.16.2.24");
		} catch (Exception e) {
			Log.warn("Error decoding revocation-values attribute: "
					+ e.getMessage(), e);
		}
		// The revocation-values attribute from the unsigned attributes takes precedence. Only when
		// it is absent or failed to decode is adbe-revocationInfoArchival read from the signed
		// attributes; both are cast to IRevocationValuesAttribute.
		if (revocationValuesAttribute == null) {
			try {
				revocationValuesAttribute = (IRevocationValuesAttribute) signedAttributes
						.get("1.2.840.113583.1.1.8");
			} catch (Exception e) {
				Log.warn("Error decoding adbe-revocationInfoArchival attribute: "
						+ e.getMessage(), e);
			}
		}
		IX509CRL[] crls;
		IOCSPResponse[] ocsps;
		// No revocation attribute yields empty CRL and OCSP arrays rather than nulls.
		if (revocationValuesAttribute == null) {
			crls = new IX509CRL[0];
			ocsps = new IOCSPResponse[0];
		} else {
			crls = revocationValuesAttribute.getCRLs();
			ocsps = revocationValuesAttribute.getOCSPs();
		}
		// A new object is returned even when all three arrays are empty, so this source is never
		// null when passed to mergeValidationData.
		return new ExtendedValidationData(crls, ocsps, certificates);
	}

	/**
	 * Get the extended validation data directly embedded in the
	 * {@link ISignatureEntry}.
	 *
	 * This method returns null if no embedded extended validation data is
	 * detected.
	 *
	 * @throws IOException
	 */
	protected static IExtendedValidationData getExtendedValidationDataFromEntry(
			ISignatureEntry signatureEntry) throws IOException {
		// The entry is asked through AdapterTools for IExtendedValidationDataSupport, with null as
		// the fallback. An entry without that support yields null here, and the merge skips it.
		IExtendedValidationDataSupport dataSupport = AdapterTools
				.getAdapter(signatureEntry,
						IExtendedValidationDataSupport.class, null);
		if (dataSupport == null) {
			return null;
		}
		return dataSupport.getExtendedValidationData();
	}

	/**
	 * Collects the non-null arguments into a CompositeValidationData, then picks the result by how
	 * many elements the composite reports. No elements gives null, one element gives that item
	 * itself, and two or more give the composite. Example: (null, entryData, attrData) gives a
	 * composite of two; (null, null, attrData) gives attrData unchanged.
	 */
	protected static IExtendedValidationData mergeValidationData(
			IExtendedValidationData... data) {
		CompositeValidationData result = new CompositeValidationData();
		for (IExtendedValidationData dataItem : data) {
			if (dataItem != null) {
				result.addElement(dataItem);
			}
		}
		List<IExtendedValidationData> elements = result.getElements();
		if (elements.isEmpty()) {
			return null;
		}
		if (elements.size() == 1) {
			return elements.get(0);
		}
		return result;
	}

	/**
	 * Read by basicValidate on each call, so the setter affects every later validation by this
	 * instance; the default is true.
	 */
	private boolean validateTimestamps = true;

	private boolean validateCertificates = true;

	public CommonPKISignatureEntryValidator(IArgs args) {
		super(args);
	}

	/**
	 * If collecting the validation data throws an IOException, the certificate state is set
	 * invalid and both passes are skipped. Otherwise time-stamps are validated before
	 * certificates, and both use the same augmented parameters.
	 */
	@Override
	protected void basicValidate(ISignatureEntry entry,
			VSSignatureEntry entryState, IValidationParameters parameters) {
		//
		// validate extended validation data
		// -------------------------------------------------------------------------
		IExtendedValidationData validationData = null;
		try {
			validationData = getExtendedValidationData(entry, parameters);
		} catch (IOException e) {
			//
			// Can not access certificates in signature
			//
			IValidationMessage msg = CommonValidationMessages
					.ERROR_CERTIFICATE(e);
			entryState.setCertificateState(VSCertificate.createInvalid(msg));
			return;
		}
		if (validationData != null) {
			// The merged data is set on the object returned by ValidationParameters.copy, not on
			// the caller's parameters. The caller's own extended data is not lost, because it was
			// one input of the merge.
			ValidationParameters augmentedParameters = ValidationParameters
					.copy(parameters);
			augmentedParameters
					.setExtendedValidationData(validationData);
			parameters = augmentedParameters;
		}
		//
		// validate embedded time-stamps
		// -------------------------------------------------------------------------
		if (isValidateTimestamps()) {
			validateTimestamps(entry, entryState, parameters);
		}
		//
		//
		// validate certificates as stored with the entry
		// -------------------------------------------------------------------------
		if (isValidateCertificates()) {
			validateCertificates(entry, entryState, parameters);
		}
	}

	/**
	 * Looks up the RFC 5035 attribute first and falls back to the second OID only when the first
	 * is absent; only the first ISigningCertificate entry is compared. The signer's encoded form
	 * is hashed with the algorithm named in that entry and compared with the stored digest. A
	 * mismatch, an unknown algorithm or an encoding failure invalidates a new VSCertificate built
	 * from the incoming state, and that new state is returned. Without the attribute, or with an
	 * empty list, the incoming state is returned unchanged.
	 */
	private IVSCertificate checkSignerCertificateIntegrity(
			IX509PublicKeyCertificate signer, IAttributeMap signedAttributes,
			IVSCertificate certificateState) {
		ISigningCertificateAttribute signingCertAttr = null;
		try {
			// check RFC 5035
			signingCertAttr = (ISigningCertificateAttribute) signedAttributes
					.get("1.2.840.113549.1.9.16.2.47");
			if (signingCertAttr == null) {
				signingCertAttr = (ISigningCertificateAttribute) signedAttributes
						.get("1.2.840.113549.1.9.16.2.12");
			}
		} catch (IOException e) {
			// A failed lookup is logged and turned into an invalid state derived from the incoming
			// one, so earlier messages are kept.
			Log.warn(e.getMessage(), e);
			VSCertificate state = new VSCertificate(certificateState);
			state.invalidate(CommonValidationMessages.ERROR_IO(e));
			return state;
		}
		if (signingCertAttr != null) {
			ISigningCertificate[] sigCerts = signingCertAttr
					.getSigningCertificates();
			if (sigCerts != null && sigCerts.length > 0) {
				ISigningCertificate sigCert = sigCerts[0];
				VSCertificate state = new VSCertificate(certificateState);
				IDigest expectedDigest = sigCert.getDigest();
				try {
					// The algorithm name comes from the attribute itself, so the recomputed digest
					// is always made with the same algorithm as the stored one.
					IDigester digester = DigestTools
							.createDigester(expectedDigest.getAlgorithmName());
					IDigest digest = digester.digest(signer.getEncoded());
					if (!digest.equals(expectedDigest)) {
						state.invalidate(Msg
								.getString("CommonPKISignatureEntryValidator.SignerCertificateDigestCorrupt")); //$NON-NLS-1$
					}
				} catch (NoSuchAlgorithmException e) {
					state.invalidate(CommonValidationMessages
							.ERROR_ALGORITHM_UNKNOWN(e,
									expectedDigest.getAlgorithmName()));
				} catch (CertificateEncodingException e) {
					state.invalidate(CommonValidationMessages
							.ERROR_CERTIFICATE(e));
				}
				return state;
			}
		}
		return certificateState;
	}

	/**
	 * Check if certificates shall by validated for this entry.
	 *
	 * @return True if certificates shall be validated.
	 */
	public boolean isValidateCertificates() {
		return validateCertificates;
	}

	/**
	 * Check if time-stamps shall by validated for this entry.
	 *
	 * @return True if time-stamps shall be validated.
	 */
	public boolean isValidateTimestamps() {
		return validateTimestamps;
	}

	/**
	 * Set if certificates of the entry will be validated.
	 *
	 * The default is <b>true</b>
	 *
	 * @param pValidateCertificates
	 */
	public void setValidateCertificates(boolean pValidateCertificates) {
		this.validateCertificates = pValidateCertificates;
	}

	/**
	 * Set if time-stamps of the entry will be validated.
	 *
	 * The default is <b>true</b>
	 *
	 * @param validateTimestamps
	 */
	public void setValidateTimestamps(boolean validateTimestamps) {
		this.validateTimestamps = validateTimestamps;
	}

	/**
	 * Each attribute certificate gets its own state, in input order. If attribute.match(signer)
	 * holds, the certificate is validated by the context's certificate validator with the same
	 * date and certificate sources as the signer. Otherwise it gets an invalid state with the
	 * unmatched message. Every state's severity is then set to info through a cast, so the
	 * validator's result must be a CommonValidationState.
	 */
	private List<IVSCertificate> validateAttributeCertificates(
			List<IX509AttributeCertificate> attributes,
			IX509PublicKeyCertificate signer, IValidationParameters parameters) {
		// An empty input returns an immutable empty list, and no validator is fetched.
		if (attributes.isEmpty()) {
			return Collections.emptyList();
		}
		List<IVSCertificate> attributeStates = new ArrayList<IVSCertificate>(
				attributes.size());
		for (IX509AttributeCertificate attribute : attributes) {
			IVSCertificate state = null;
			// the attribute certificate must belong to the signer
			if (attribute.match(signer)) {
				ICertificateValidator validator = ValidationContext.get()
						.getCertificateValidator();
				state = validator.validate(attribute, parameters);
			} else {
				IValidationMessage msg = ValidationMessage
						.createError(Msg.getString("CommonPKISignatureEntryValidator.UnmatchedAttributeCertificate")); //$NON-NLS-1$
				state = VSCertificate.createInvalid(attribute, msg);
			}
			((CommonValidationState) state).setSeverity(IValidationState.SEVERITY_INFO);
			attributeStates.add(state);
		}
		return attributeStates;
	}

	protected void validateCertificates(ISignatureEntry signatureEntry,
			VSSignatureEntry entryState, IValidationParameters parameters) {
		IX509PublicKeyCertificate signer;
		List<IX509PublicKeyCertificate> additional;
		List<IX509AttributeCertificate> attributes;
		IAttributeMap signedAttributes;
		// All entry data is read before any validation. An IOException or CertificateException
		// sets an invalid certificate state and returns, leaving the attribute certificate states
		// unset.
		try {
			signer = signatureEntry.getSignerCertificate();
			additional = signatureEntry.getAdditionalCertificates();
			attributes = getAttributeCertificates(signatureEntry);
			signedAttributes = signatureEntry.getSignedAttributes();
		} catch (IOException e) {
			//
			// Can not access certificates in signature
			//
			IValidationMessage msg = CommonValidationMessages
					.ERROR_CERTIFICATE(e);
			entryState.setCertificateState(VSCertificate.createInvalid(msg));
			return;
		} catch (CertificateException e) {
			//
			// Can not access certificates in signature
			//
			IValidationMessage msg = CommonValidationMessages
					.ERROR_CERTIFICATE(e);
			entryState.setCertificateState(VSCertificate.createInvalid(msg));
			return;
		}
		if (signer == null) {
			//
			// the signer certificate is not optional!
			//
			IValidationMessage msg = CommonValidationMessages
					.ERROR_CERTIFICATE_NOT_AVAILABLE();
			entryState.setCertificateState(VSCertificate.createInvalid(msg));
			return;
		}
		// A null date here means the caller gave no date to test. The entry's creation date is
		// then used, and confirmedDate keeps the parameters' value unless it is set to true below.
		Date date = parameters.basicGetDateToTest();
		boolean confirmedDate = parameters.isConfirmedDate();
		if (date == null) {
			// no date to test provided, use signature creation date
			date = entryState.getCreationDate();
			// A creation date after the environment's current time only adds a warning; that date
			// is still used as the date to test.
			if (date != null && date.after(DateEnvironment.get().now())) {
				// a signature date in the future is possible, but requires
				// special treatment during revocation/expired day check
				entryState
						.addMessage(ValidationMessage
								.createWarning(Msg.getString("CommonPKISignatureEntryValidator.WarningSignatureDateInFuture"))); //$NON-NLS-1$
			}
			// The creation date counts as confirmed only when its source is the string
			// "timestamp". For example, a date taken from a time-stamp is tested as confirmed,
			// while one from any other source keeps the parameters' flag.
			if ("timestamp"
					.equals(entryState.getCreationDateSource())) {
				//
				// if the signature date has been extracted from
				// timestamp, then it is a confirmed date
				//
				confirmedDate = true;
			}
		}
		ValidationParameters certificateParameters = ValidationParameters
				.copy(parameters);
		// Certificates for chain building are registered in this order: those stored in the
		// signature, then those from the extended validation data (only when non-empty), then the
		// caller's additional certificates.
		CompositeCertificateProvider additionalCertificates = new CompositeCertificateProvider();
		additionalCertificates
				.registerCertificateProvider(new CollectionCertificateProvider(
						additional));

		IExtendedValidationData validationData = parameters
				.getExtendedValidationData();
		if (validationData != null) {
			List<IX509PublicKeyCertificate> evdCertificates = validationData
					.getCertificates().collect(Collectors.toList());
			if (!evdCertificates.isEmpty()) {
				additionalCertificates
						.registerCertificateProvider(new CollectionCertificateProvider(
								evdCertificates));
			}
		}
		// The caller's providers are read from the copy before setAdditionalCerts replaces them
		// with the composite. Swapping these two steps would drop them.
		additionalCertificates.registerCertificateProvider(certificateParameters
				.getAdditionalCerts());
		// add possible embedded certificates
		certificateParameters.setAdditionalCerts(additionalCertificates);
		certificateParameters.setDateToTest(date, confirmedDate);
		IVSCertificate signerCertState;
		// The key purpose comes from the caller's parameters, while the date and certificate
		// sources come from the prepared copy.
		signerCertState = validateSignerCertificate(signer,
				parameters.getKeyPurpose(), certificateParameters);
		//
		// check additional certificate integrity
		// -------------------------------------------------------------------------
		signerCertState = checkSignerCertificateIntegrity(signer,
				signedAttributes, signerCertState);
		// The state stored here already includes the digest comparison against the
		// signing-certificate attribute.
		entryState.setCertificateState(signerCertState);
		List<IVSCertificate> attributeStates = validateAttributeCertificates(
				attributes, signer, certificateParameters);
		entryState.setAttributeCertificateStates(attributeStates);
	}

	/**
	 * The key purpose is set on a further copy, so certificateParameters, which is later used for
	 * attribute certificates, is not altered.
	 */
	private IVSCertificate validateSignerCertificate(
			IX509PublicKeyCertificate certificate, EnumKeyPurpose keyPurpose,
			IValidationParameters parameters) {
		ValidationParameters localParameters = ValidationParameters
				.copy(parameters);
		// for signer certificates, we always use the external key purpose
		localParameters.setKeyPurpose(keyPurpose);
		ICertificateValidator validator = ValidationContext.get()
				.getCertificateValidator();
		return validator.validate(certificate,
				localParameters);
	}

	/**
	 * When timestampedData is given, it is hashed with the algorithm named by the token's
	 * message-imprint OID, mapped through SignatureAlgorithm.getHashAlgorithmName. An unmapped OID
	 * is thrown as NoSuchAlgorithmException, so both failure kinds return an invalid VSTimestamp
	 * without calling the time-stamp validator. With null data the digest stays null;
	 * CommonPKITimestampValidator then leaves the digest state undefined.
	 */
	protected IVSTimestamp validateTimestamp(ITimestampToken timestamp,
			byte[] timestampedData, IValidationParameters parameters) {
		//
		// Compute a possible digest for the timestamp
		// -------------------------------------------------------------------------
		IDigest digest = null;
		if (timestampedData != null) {
			String algorithmName = null;
			try {
				ITimestampInfo timestampInfo = timestamp.getTimestampInfo();
				algorithmName = timestampInfo
						.getMessageImprintAlgorithmOID();
				String jcaName = SignatureAlgorithm
						.getHashAlgorithmName(algorithmName);
				if (jcaName == null) {
					throw new NoSuchAlgorithmException(algorithmName);
				}
				IDigester digester = DigestTools.createDigester(jcaName);
				digest = digester.digest(timestampedData);
			} catch (IOException e) {
				VSTimestamp result = new VSTimestamp(timestamp);
				result.invalidate(CommonValidationMessages.ERROR_IO(e));
				return result;
			} catch (NoSuchAlgorithmException e) {
				VSTimestamp result = new VSTimestamp(timestamp);
				result.invalidate(CommonValidationMessages
						.ERROR_ALGORITHM_UNKNOWN(e, algorithmName));
				return result;
			}
		}
		IVSTimestamp state = ValidationContext.get().getTimestampValidator()
				.validate(timestamp, digest, parameters);
		// castOrCopy provides a VSTimestamp on which the severity is set to info.
		VSTimestamp myState = CommonValidationState.castOrCopy(state,
				VSTimestamp.class);
		myState.setSeverity(IValidationState.SEVERITY_INFO);
		return state;
	}

	/**
	 * Only the unsigned attribute read as ISignatureTimestampAttribute is consulted, and its
	 * absence adds no time-stamp states. A lookup IOException adds one invalid state that has no
	 * token. Every token is checked against the same bytes from getTimestampInput, and states are
	 * added in token order.
	 */
	protected void validateTimestamps(ISignatureEntry entry,
			VSSignatureEntry entryState, IValidationParameters parameters) {
		//
		// Retrieve timestamps
		// -------------------------------------------------------------------------
		IAttributeMap attributeSet = entry.getUnsignedAttributes();
		ISignatureTimestampAttribute timestampAttribute;
		try {
			timestampAttribute = (ISignatureTimestampAttribute) attributeSet
					.get("1.2.840.113549.1.9.16.2.14");
			if (timestampAttribute == null) {
				return;
			}
		} catch (IOException e) {
			VSTimestamp timestampState = new VSTimestamp(null, IValidationState.STATE_INVALID);
			timestampState.addMessage(ValidationMessage.createError(e
					.getLocalizedMessage()));
			entryState.addTimestampState(timestampState);
			return;
		}
		ITimestampToken[] timestamps = timestampAttribute.getTimestamps();
		//
		// Get input data for timestamps
		// -------------------------------------------------------------------------
		byte[] bytes = entry.getTimestampInput();
		for (int i = 0; i < timestamps.length; i++) {
			ITimestampToken timestamp = timestamps[i];
			IVSTimestamp timestampState = validateTimestamp(timestamp, bytes,
					parameters);
			entryState.addTimestampState(timestampState);
		}
	}
}
