/*
 * Presents an embedded PDF signature by combining a parsed signature entry, which supplies
 * certificates, algorithms, encoded bytes and CMS attributes, with the PDSignature dictionary,
 * which supplies reason, location, field values, signature references and a fallback signing date.
 * Construction records the form field's qualified name and whether any of its widgets is shown, as
 * verification report attributes. Field values are read through getValue and evaluate, while both
 * setValue methods do nothing. A DocMDP signature reference marks the entry as a certification
 * signature.
 */
package de.obvara.security.method.pdf.signature;

import de.obvara.pdf.cds.CDSDate;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDSignature;
import de.obvara.pdf.pd.PDSignatureReference;
import de.obvara.pdf.pd.PDTransformMethod;
import de.obvara.security.algorithm.common.AlgorithmSpec;
import de.obvara.security.algorithm.common.SignatureAlgorithm;
import de.obvara.security.app.validation.ISignatureContainerEntryDefaultStateFactory;
import de.obvara.security.app.validation.ISignatureEntryValidatorFactory;
import de.obvara.security.app.validation.common.SignatureEntryDefaultStateFactory;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.method.pdf.common.PDFAdditionalInfoDefinition;
import de.obvara.security.method.pdf.validation.PDFSignatureEntryValidatorFactory;
import de.obvara.security.signature.CommonSignatureEntryAttributes;
import de.obvara.security.signature.ISignatureEntry;
import de.obvara.security.signature.additionalinfo.IAdditionalInfo;
import de.obvara.security.signature.additionalinfo.IAdditionalInfoDefinition;
import de.obvara.security.signature.additionalinfo.IAdditionalInfoSet;
import de.obvara.security.signature.attribute.IAttributeMap;
import de.obvara.tools.expression.EvaluationException;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.string.StringTools;

import java.io.IOException;
import java.security.cert.CertificateException;
import java.text.ParseException;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * An entry for an embedded PDF signature.
 */
public class PDFSignatureEntry extends PDFSignatureContainerEntry implements
		ISignatureEntry, IAdditionalInfoSet, IStringEvaluator {

	public static final String DIGEST_ALG_SHA1 = "SHA1";

	/**
	 * One definition object is shared by all entries.
	 */
	private static final PDFAdditionalInfoDefinition definition = new PDFAdditionalInfoDefinition();

	private final ISignatureEntry basicSignatureEntry;

	protected PDFSignatureEntry(PDFSignatureContainer signatureContainer, PDSignature pdSignature,
			ISignatureEntry signatureEntry) {
		super(signatureContainer, pdSignature);
		this.basicSignatureEntry = signatureEntry;
		// Runs in the constructor after super has set the PDSignature, so the report attributes
		// exist as soon as the entry does; the signature must have an AcroForm field.
		initVerificationReportAttributes();
	}

	/**
	 * Generic String evaluator
	 *
	 * <p>
	 * Evaluate this signature stamp with {@link #getValue(String)}
	 *
	 * @see IStringEvaluator#evaluate(String, IArgs)
	 */
	@Override
	public Object evaluate(String expression, IArgs args)
			throws EvaluationException {
		// A missing value evaluates to an empty string rather than null; any other value goes
		// through safeString.
		Object value = getValue(expression);
		if (value == null) {
			return "";
		}
		return StringTools.safeString(value);
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T getAdapter(Class<T> clazz) {
		// Signature-specific validator and default-state factories come first; any other type
		// falls back to the base class, which offers the validation data extender.
		if (clazz == ISignatureEntryValidatorFactory.class) {
			return (T) new PDFSignatureEntryValidatorFactory();
		} else if (clazz == ISignatureContainerEntryDefaultStateFactory.class) {
			return (T) new SignatureEntryDefaultStateFactory();
		}
		return super.getAdapter(clazz);
	}

	@Override
	public List<IX509PublicKeyCertificate> getAdditionalCertificates()
			throws CertificateException, IOException {
		return basicSignatureEntry.getAdditionalCertificates();
	}

	public ISignatureEntry getBasicSignatureEntry() {
		return basicSignatureEntry;
	}

	@Override
	public String getContentType() {
		return basicSignatureEntry.getContentType();
	}

	@Override
	public Date getCreationDate() {
		// The creation date is the signing time, including its fallback to the dictionary date.
		return getSigningTime();
	}

	@Override
	public IAdditionalInfoDefinition getDefinition() {
		return definition;
	}

	@Override
	public AlgorithmSpec getHashAlgorithmSpec() {
		return basicSignatureEntry.getHashAlgorithmSpec();
	}

	@Override
	public String getLocation() {
		return getPDSignature().getLocation();
	}

	@Override
	public String getReason() {
		return getPDSignature().getReason();
	}

	@Override
	public AlgorithmSpec<SignatureAlgorithm> getSignatureAlgorithmSpec() {
		return basicSignatureEntry.getSignatureAlgorithmSpec();
	}

	@Override
	public byte[] getSignatureEncoded() {
		return basicSignatureEntry.getSignatureEncoded();
	}

	public PDSignatureReference getSignatureReference(COSName transformMethod) {
		PDSignature signature = getPDSignature();
		List signatureReferences = signature.getSignatureReferences();
		if (signatureReferences == null || signatureReferences.isEmpty()) {
			return null;
		}
		for (Iterator i = signatureReferences.iterator(); i.hasNext();) {
			PDSignatureReference reference = (PDSignatureReference) i.next();
			PDTransformMethod method = reference.getTransformMethod();
			// Matches on the transform method's COS object, so transformMethod must be a name such
			// as DK_DocMDP; the first matching reference wins.
			if (transformMethod.equals(method.cosGetObject())) {
				return reference;
			}
		}
		return null;
	}

	@Override
	public IAttributeMap getSignedAttributes() {
		return basicSignatureEntry.getSignedAttributes();
	}

	@Override
	public IX509PublicKeyCertificate getSignerCertificate()
			throws CertificateException, IOException {
		return basicSignatureEntry.getSignerCertificate();
	}

	/**
	 * A <code>SignerInfo</code> object MAY contain the <em>signing-time</em>
	 * attribute, which specifies the time at which the signature was performed.
	 *
	 * In case this attribute is missing try to get the PDF specific signing time
	 *
	 * @return signing timestamp
	 */
	@Override
	public Date getSigningTime() {
		// A signing time from the signer's attributes takes precedence over the date in the
		// signature dictionary.
		Date date = basicSignatureEntry.getSigningTime();
		if (date != null) {
			return date;
		}
		try {
			CDSDate cdsDate = getPDSignature().getDate();
			if (cdsDate == null) {
				return null;
			}
			return cdsDate.toDate();
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * The input data used to create the timestamp for this signature.
	 *
	 * @see ITimestampEntry#getTimestamp()
	 */
	public byte[] getTimestampInput() {
		// The timestamp input is the encoded signature value itself.
		return getSignatureEncoded();
	}

	@Override
	public IAttributeMap getUnsignedAttributes() {
		return basicSignatureEntry.getUnsignedAttributes();
	}

	@Override
	public String getValue(IAdditionalInfo info) {
		// The info name becomes a COSName key; a missing field yields an empty string.
		return getPDSignature().getFieldString(COSName.create(info.getName()),
				"");
	}

	/**
	 * Return the field value for an arbitrary field.
	 */
	public String getValue(String fieldName) {
		return getPDSignature().getFieldString(COSName.create(fieldName),
				"");
	}

	protected void initVerificationReportAttributes() {
		String fieldName = getPDSignature().getAcroFormField()
				.getQualifiedName();
		CommonSignatureEntryAttributes.setPDFFieldName(this, fieldName);
		// The signature counts as visible if at least one annotation is neither hidden, invisible
		// nor no-view: a single hidden widget gives false, while adding a plain widget gives true.
		boolean visible = false;
		for (Iterator<?> i = getPDSignature().getAcroFormField().getAnnotations()
				.iterator(); i.hasNext();) {
			PDAnnotation annot = ((PDAnnotation) i.next());
			if (!(annot.isHidden() || annot.isInvisible() || annot.isNoView())) {
				visible = true;
				break;
			}
		}
		CommonSignatureEntryAttributes.setPDFSignatureVisible(this, visible);
	}

	public boolean isCertificationSignature() {
		// Only a DocMDP reference makes this a certification signature; other transform methods
		// don't count.
		return getSignatureReference(PDTransformMethod.DK_DocMDP) != null;
	}

	@Override
	public void setValue(IAdditionalInfo info, String value) {
		// values of an embedded signature are not changed
	}

	/**
	 * Does nothing; values of an embedded signature are not changed.
	 */
	public void setValue(String infoDefinitionName, String value) {
	}

}
