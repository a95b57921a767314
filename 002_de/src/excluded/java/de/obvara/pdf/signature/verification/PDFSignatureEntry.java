/*
 * Wraps a PDF signature dictionary together with a signature entry taken from its parsed
 * container. Cryptographic queries such as certificates, algorithms, attributes, the content
 * digest and the signature bytes are forwarded to that delegate entry. Reason, location,
 * references and field values are read from the PDSignature held by the superclass. The
 * constructor records the form field's qualified name and its visibility as report attributes at
 * once, so the signature must already have an AcroForm field when the object is built. getAdapter
 * supplies the factories that validation looks up.
 */
package de.obvara.pdf.signature.verification;

import de.obvara.pdf.cds.CDSDate;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDSignature;
import de.obvara.pdf.pd.PDSignatureReference;
import de.obvara.pdf.pd.PDTransformMethod;
import de.obvara.pdf.signature.common.PDFAdditionalInfoDefinition;
import de.obvara.security.app.validation.ISignatureContainerEntryDefaultStateFactory;
import de.obvara.security.app.validation.ISignatureEntryValidatorFactory;
import de.obvara.security.app.validation.common.SignatureEntryDefaultStateFactory;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.signature.CommonSignatureEntryAttributes;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.security.signature.ISignatureEntry;
import de.obvara.security.signature.additionalinfo.IAdditionalInfo;
import de.obvara.security.signature.additionalinfo.IAdditionalInfoDefinition;
import de.obvara.security.signature.additionalinfo.IAdditionalInfoSet;
import de.obvara.security.signature.attribute.IAttributeMap;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.expression.EvaluationException;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.string.StringTools;

import java.io.IOException;
import java.security.cert.CertificateException;
import java.text.ParseException;
import java.util.Date;
import java.util.List;

/**
 * A model for the result of the check of a signature.
 * 
 */
public class PDFSignatureEntry extends PDFSignatureContainerEntry implements
		ISignatureEntry, IAdditionalInfoSet, IStringEvaluator {

	public static final String DIGEST_ALG_SHA1 = "SHA1";

	/**
	 * Shared by every instance; getDefinition returns this single object.
	 */
	private static final PDFAdditionalInfoDefinition definition = new PDFAdditionalInfoDefinition();

	/**
	 * Container this entry was parsed from, returned unchanged by getSignatureContainer.
	 */
	private final ISignatureContainer signatureContainer;

	/**
	 * Delegate that answers every cryptographic query; exposed to subclasses and the validator
	 * through getDelegate.
	 */
	private final ISignatureEntry signatureEntry;

	public PDFSignatureEntry(PDSignature signature,
			ISignatureContainer signatureContainer,
			ISignatureEntry signatureEntry) {
		super(signature);
		this.signatureContainer = signatureContainer;
		this.signatureEntry = signatureEntry;
		// Runs only after the superclass and both fields are set, because it reads
		// getPDSignature().
		initVerificationReportAttributes();
	}

	/**
	 * Treats the expression as a key of the signature dictionary via getValue(String). A null
	 * lookup becomes the empty string; otherwise the value goes through StringTools.safeString.
	 * pArgs is ignored.
	 */
	public Object evaluate(String pExpression, IArgs pArgs)
			throws EvaluationException {
		String v = getValue(pExpression);
		if (v == null) {
			return "";
		}
		return StringTools.safeString(v);
	}

	/**
	 * Each matching call creates a new factory instance; any other adapter type is resolved by the
	 * superclass.
	 */
	@Override
	public <T> T getAdapter(Class<T> adapter) {
		if (adapter == ISignatureEntryValidatorFactory.class) {
			return (T) new PDFSignatureEntryValidatorFactory();
		}
		if (adapter == ISignatureContainerEntryDefaultStateFactory.class) {
			return (T) new SignatureEntryDefaultStateFactory();
		}
		return super.getAdapter(adapter);
	}

	@Override
	public List<IX509PublicKeyCertificate> getAdditionalCertificates()
			throws CertificateException, IOException {
		return getDelegate().getAdditionalCertificates();
	}

	@Override
	public String getContentType() {
		return getDelegate().getContentType();
	}

	/**
	 * Same value as getSigningTime, including its fallback to the dictionary date.
	 */
	public Date getCreationTime() {
		return getSigningTime();
	}

	@Override
	public IAdditionalInfoDefinition getDefinition() {
		return definition;
	}

	protected ISignatureEntry getDelegate() {
		return signatureEntry;
	}

	/**
	 * Deprecated alias that returns the delegate's hash algorithm name.
	 */
	@Deprecated
	public String getDigestAlgorithmName() {
		return getHashAlgorithmName();
	}

	@Override
	public String getEncryptionAlgorithmName() {
		return getDelegate().getEncryptionAlgorithmName();
	}

	@Override
	public String getHashAlgorithmName() {
		return getDelegate().getHashAlgorithmName();
	}

	/**
	 * Read from the PDF signature dictionary, not from the delegate.
	 */
	public String getLocation() {
		return getPDSignature().getLocation();
	}

	public String getReason() {
		return getPDSignature().getReason();
	}

	@Override
	public byte[] getSignatureBytes() {
		return getDelegate().getSignatureBytes();
	}

	public ISignatureContainer getSignatureContainer() {
		return this.signatureContainer;
	}

	/**
	 * Walks the dictionary's references in order and returns the first whose transform method
	 * object equals the given name. It returns null when the list is null, empty or has no match.
	 * For example, isCertificationSignature asks for DK_DocMDP.
	 */
	public PDSignatureReference getSignatureReference(COSName transformMethod) {
		List<PDSignatureReference> signatureReferences = getPDSignature()
				.getSignatureReferences();
		if ((signatureReferences != null) && !signatureReferences.isEmpty()) {
			for (PDSignatureReference ref : signatureReferences) {
				if (transformMethod.equals(ref.getTransformMethod()
						.cosGetObject())) {
					return ref;
				}
			}
		}
		return null;
	}

	@Override
	public IAttributeMap getSignedAttributes() {
		return getDelegate().getSignedAttributes();
	}

	@Override
	public IDigest getSignedContentDigest() {
		return getDelegate().getSignedContentDigest();
	}

	@Override
	public IX509PublicKeyCertificate getSignerCertificate()
			throws CertificateException, IOException {
		return getDelegate().getSignerCertificate();
	}

	/**
	 * Prefers the time reported by the delegate. Only when that is null does it fall back to the
	 * dictionary's date entry. A missing date, or one that fails to parse, yields null instead of
	 * an exception.
	 */
	@Override
	public Date getSigningTime() {
		Date signingTime = getDelegate().getSigningTime();
		if (signingTime != null) {
			return signingTime;
		}
		// try to extract signing time from pdf signature...
		try {
			CDSDate date = getPDSignature().getDate();
			if (date == null) {
				return null;
			}
			return date.toDate();
		} catch (ParseException e) {
			return null;
		}
	}

	@Override
	public IAttributeMap getUnsignedAttributes() {
		return getDelegate().getUnsignedAttributes();
	}

	/**
	 * Uses the info's name as the dictionary key, with "" as the default when the key is absent.
	 */
	@Override
	public String getValue(IAdditionalInfo info) {
		return getPDSignature().getFieldString(COSName.create(info.getName()),
				"");
	}

	/**
	 * Same lookup with a plain key. getFieldString receives "" as its default for a missing key.
	 */
	public String getValue(String key) {
		return getPDSignature().getFieldString(COSName.create(key),
				"");
	}

	/**
	 * Stores the field's qualified name and a visibility flag on this entry, for later use in the
	 * verification report.
	 */
	protected void initVerificationReportAttributes() {
		CommonSignatureEntryAttributes.setPDFFieldName(this, getPDSignature()
				.getAcroFormField().getQualifiedName());
		List<PDAnnotation> annotations = getPDSignature().getAcroFormField()
				.getAnnotations();
		// Visible only if at least one annotation of the field has none of the hidden, invisible
		// or noView flags. A field with an empty annotation list is reported as not visible.
		boolean isVisible = false;
		for (PDAnnotation pdAnnotation : annotations) {
			if (!pdAnnotation.isHidden() && !pdAnnotation.isInvisible()
					&& !pdAnnotation.isNoView()) {
				isVisible = true;
				break;
			}
		}
		CommonSignatureEntryAttributes.setPDFSignatureVisible(this, isVisible);
	}

	/**
	 * True exactly when some signature reference uses the DocMDP transform method.
	 */
	public boolean isCertificationSignature() {
		return (getSignatureReference(PDTransformMethod.DK_DocMDP) != null);
	}

	public void setValue(IAdditionalInfo info, String value) {
	}

	public void setValue(String key, String value) {
	}

}
