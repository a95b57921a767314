package de.obvara.security.report.etsi;

import java.util.Arrays;

/**
 * The different qualities a signature can have.
 *
 */
public enum SignatureQuality {

	// Signature qualities not defined by ETSI

	/**
	 * An <em>ElDI-V Electronic Signature</em> is
	 * <em>creator knowledge</em> and
	 * <em>creator control</em> and
	 * <em>signature validity</em>
	 * but missing <em>verifier knowledge</em>.
	 * <p>
	 * A validator is unable to determine details of the creation process as he
	 * is unable to follow a trust chain of technical elements that are used to
	 * create the signature.
	 * <p>
	 * Those technical elements are quality assured for this signature creation
	 * e.g. ISO 27000.
	 *
	 */
	ELDIVESIG("ElDI-V", "ElDI-V Electronic Signature",
			"urn:obvara:signature:signatureQualification:ElDIV"),

	/**
	 * A <em>Regulated Electronic Signature</em> is
	 * <em>creator knowledge</em> and
	 * <em>verifier knowledge</em> and
	 * <em>creator control</em> and
	 * <em>signature validity</em>
	 * but not an EU standard qualified signature.
	 *
	 */
	REGESIG("RegESig", "Regulated Electronic Signature",
			"urn:obvara:signature:signatureQualification:RegESig"),

	/**
	 * A <em>Regulated Electronic Seal</em> is
	 * <em>creator knowledge</em> and
	 * <em>verifier knowledge</em> and
	 * <em>signature validity</em>
	 * but not an EU standard qualified signature.
	 *
	 */
	REGESEAL("RegESeal", "Regulated Electronic Seal",
			"urn:obvara:signature:signatureQualification:RegESeal"),

	/**
	 * An <em>Regulated Electronic Signature or Seal</em> is
	 * <em>creator knowledge</em>
	 * and <em>verifier knowledge</em> and <em>signature validity</em> but not
	 * an EU standard qualified signature.
	 *
	 */
	REGES("RegES?", "Regulated Electronic Signature or Seal",
			"urn:obvara:signature:signatureQualification:RegES"),

	// Signature qualities as defined by ETSI

	/** The SVA has validated an AdES-QC electronic signature by a natural
	 * person supported by a QSCD. */
	QESIG("QESig", "Qualified Electronic Signature",
			"urn:etsi:019102:signatureQualification:QESig"),

	/** The SVA has validated an AdES-QC electronic seal supported by a
	 * QSCD. */
	QESEAL("QESeal", "Qualified Electronic Seal",
			"urn:etsi:019102:signatureQualification:QESeal"),

	/** The SVA has validated an electronic signature or seal supported by a
	 * QSCD. */
	QES("QES?", "Qualified Electronic Signature or Seal",
			"urn:etsi:019102:signatureQualification:QES"),

	/** The SVA has validated an AdES-QC by a natural person not supported
	 * by a QSCD. */
	ADESIG_QC("AdESig-QC", "Advanced Electronic Signature supported by a Qualified Certificate",
			"urn:etsi:019102:signatureQualification:AdESigQC"),

	/** The SVA has validated an AdES-QC by a legal person not supported by a
	 * QSCD. */
	ADESEAL_QC("AdESeal-QC", "Advanced Electronic Seal supported by a Qualified Certificate",
			"urn:etsi:019102:signatureQualification:AdESealQC"),

	/** The signer's and the validation data have been measured against the
	 * requirements for an AdES-QC.
	 */
	ADES_QC("AdES?-QC", "Advanced Electronic Signature or Seal supported by a Qualified Certificate",
			"urn:etsi:019102:signatureQualification:AdESQC"),

	/** The SVA has validated an AdES including an AdES-QC (conformance with
	 * this ETSI EN 319 102-1 is assumed but not warranted). */
	ADESIG("AdESig", "Advanced Electronic Signature",
			"urn:etsi:019102:signatureQualification:AdESig"),

	/**
	 * The readable strings that end in "?" mark the variant for "signature or seal". Use the URI,
	 * not the readable name, as the key to look a constant up.
	 */
	ADESEAL("AdESeal", "Advanced Electronic Seal",
			"urn:etsi:019102:signatureQualification:AdESeal"),

	ADES("AdES?", "Advanced Electronic Signature or Seal",
			"urn:etsi:019102:signatureQualification:AdES"),

	/** The SVA was not able to determine whether the electronic signature is
	 * a QESig. */
	INDETERMINATE_QESIG("Indeterminate QESig", "Indeterminate Qualified Electronic Signature",
			"urn:etsi:019102:signatureQualification:indeterminateQESig"),

	INDETERMINATE_QESEAL("Indeterminate QESeal", "Indeterminate Qualified Electronic Seal",
			"urn:etsi:019102:signatureQualification:indeterminateQESeal"),

	INDETERMINATE_QES("Indeterminate QES?", "Indeterminate Qualified Electronic Signature or Seal",
			"urn:etsi:019102:signatureQualification:indeterminateQES"),

	/** The SVA was not able to determine whether the electronic signature is
	 * a ADESig-QC. */
	INDETERMINATE_ADESIG_QC("Indeterminate AdESig-QC", "Indeterminate Advanced Electronic Signature supported by a Qualified Certificate",
			"urn:etsi:019102:signatureQualification:indeterminateAdESigQC"),

	INDETERMINATE_ADESEAL_QC("Indeterminate AdESeal-QC", "Indeterminate Advanced Electronic Seal supported by a Qualified Certificate",
			"urn:etsi:019102:signatureQualification:indeterminateAdESealQC"),

	INDETERMINATE_ADES_QC("Indeterminate AdES?-QC", "Indeterminate Advanced Electronic Signature or Seal supported by a Qualified Certificate",
			"urn:etsi:019102:signatureQualification:indeterminateAdESQC"),

	/** The SVA was not able to determine whether the electronic signature is
	 * a ADESig. */
	INDETERMINATE_ADESIG("Indeterminate AdESig", "Indeterminate Advanced Electronic Signature",
			"urn:etsi:019102:signatureQualification:indeterminateAdESig"),

	INDETERMINATE_ADESEAL("Indeterminate AdESeal", "Indeterminate Advanced Electronic Seal",
			"urn:etsi:019102:signatureQualification:indeterminateAdESeal"),

	INDETERMINATE_ADES("Indeterminate AdES?", "Indeterminate Advanced Electronic Signature or Seal",
			"urn:etsi:019102:signatureQualification:indeterminateAdES"),

	/**
	 * The declaration order groups related qualities. It is not a ranking, so do not compare
	 * constants by ordinal.
	 */
	NOT_ADES_QC_QSCD("Not AdES but QC with QSCD", "Not Advanced Electronic Signature but supported by a Qualified Certificate and a Qualified Signature Creation Device",
			"urn:etsi:019102:signatureQualification:notAdESbutQCwithQSCD"),

	NOT_ADES_QC("Not AdES but QC", "Not Advanced Electronic Signature but supported by a Qualified Certificate",
			"urn:etsi:019102:signatureQualification:notAdESbutQC"),

	/** The SVA has validated an non AdES. */
	NOT_ADES("Not AdES", "Not Advanced Electronic Signature",
			"urn:etsi:019102:signatureQualification:notAdES"),

	/** The required checks are not applicable to the electronic signature. */
	NA("N/A", "Not applicable",
			"urn:etsi:019102:signatureQualification:notApplicable");

	/**
	 * Find the {@link SignatureQuality} by it's URI.
	 * <p>
	 * If nothing is found return null.
	 *
	 * @param uri
	 * @return the signatureQuality or null if not found
	 */
	public static SignatureQuality ofUri(String uri) {
		// The lookup is by URI only, with an exact match. A null or unrecognized URI returns null,
		// so parsed reports can carry qualities that have no constant here.
		return Arrays.stream(values())
			.filter(e -> e.getUri().equals(uri))
			.findFirst()
			.orElse(null);
	}

	private final String readable;
	private final String label;
	private final String uri;

	/**
	 * The readable string is a short label for display, and label is the long form. Only the URI
	 * is meant to identify a constant.
	 */
	private SignatureQuality(String readable, String label, String uri) {
		this.readable = readable;
		this.label = label;
		this.uri = uri;
	}

	public String getLabel() {
		return label;
	}

	public String getReadable() {
		return readable;
	}

	public String getUri() {
		return uri;
	}

}
