package de.obvara.security.validation;

import de.obvara.security.signature.ISignatureEntry;

import java.util.Date;
import java.util.List;

/**
 * The string constants are compared by value, so changing one alters how stored or reported
 * results are read.
 */
public interface IVSSignatureEntry extends IVSSignatureContainerEntry {

	/**
	 * A value of <code>simple/advanced</code> describes an advanced (or in
	 * ETSI terms simple) signature.
	 * 
	 */
	public static final String SIGNATURE_LEVEL_SIMPLE_ADVANCED = "simple/advanced";

	/**
	 * A value of <code>qualified</code> describes a qualified signature.
	 * 
	 */
	public static final String SIGNATURE_LEVEL_QUALIFIED = "qualified";

	/**
	 * The signature entry is associated with a person (natural person).
	 * 
	 */
	public static final String SIGNATURE_TYPE_PERSONAL = "personal";

	/**
	 * The signature entry is associated with an organization (electronic seal).
	 * 
	 */
	public static final String SIGNATURE_TYPE_SEAL = "seal";

	/**
	 * No information about the type of the signature entry is available.
	 * 
	 */
	public static final String SIGNATURE_TYPE_OTHER = "other";

	/**
	 * {@link #getCreationDateSource()} return <code>timestamp</code> if the
	 * reference time is calculated using a timestamp.
	 * 
	 */
	public static final String PRIMARY_DATE_SOURCE_TIMESTAMP = "timestamp";

	/**
	 * {@link #getCreationDateSource()} return <code>signature</code> if the
	 * reference time is calculated using the signing time attribute.
	 * 
	 */
	public static final String PRIMARY_DATE_SOURCE_SIGNATURE = "signature";

	/**
	 * {@link #getCreationDateSource()} return <code>node</code> if no source
	 * for the reference time is available.
	 * 
	 */
	public static final String PRIMARY_DATE_SOURCE_NONE = "node";

	public List<IVSCertificate> getAttributeCertificateStates();

	/**
	 * State of the signer certificate.
	 */
	public IVSCertificate getCertificateState();

	public String getCreationDateSource();

	@Override
	public ISignatureEntry getEntry();

	public IVSQualification getQualificationState();

	/**
	 * After a validation run, the "effective" reference date. This is either
	 * the validation time or the signing time (if known).
	 * 
	 * @return The reference date
	 */
	public Date getReferenceDate();

	/**
	 * Compared with the SIGNATURE_LEVEL constants.
	 */
	public String getSignatureLevel();

	public IVSSignature getSignatureState();

	/**
	 * Compared with the SIGNATURE_TYPE constants.
	 */
	public String getSignatureType();

	public List<IVSTimestamp> getTimestampStates();
}
