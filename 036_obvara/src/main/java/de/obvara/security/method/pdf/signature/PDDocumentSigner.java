package de.obvara.security.method.pdf.signature;

import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSObject;
import de.obvara.pdf.pd.PDAFSignatureField;
import de.obvara.pdf.pd.PDAcroForm;
import de.obvara.pdf.pd.PDAcroFormField;
import de.obvara.pdf.pd.PDAnnotation;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDSignature;
import de.obvara.pdf.pd.PDSignatureLock;
import de.obvara.pdf.pd.PDSignatureReference;
import de.obvara.pdf.pd.PDTransformMethod;
import de.obvara.pdf.pd.PDTransformMethodDocMDP;
import de.obvara.pdf.pd.PDTransformParams;
import de.obvara.security.app.PermissionDenied;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.method.pdf.common.PDFAdditionalInfoDefinition;
import de.obvara.security.signature.additionalinfo.IAdditionalInfoSet;
import de.obvara.tools.string.StringTools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.event.Level;

/**
 * Signs a PDF document, optionally certifying it (DocMDP) and locking form fields (FieldMDP).
 */
public class PDDocumentSigner extends CommonPDDocumentSigner {

    protected static final Logger Log = LoggerFactory.getLogger(PDDocumentSigner.class);

    /**
     * Returns true if the given document is certified (eg a DocMDP signature is found in the permissions section of
     * the document catalog).
     *
     * @param doc The doc to be checked.
     * @return true if the given document is certified.
     */
    protected static boolean isCertified(PDDocument doc) {
        // A document counts as certified only when the permissions dictionary holds a DocMDP entry
        // whose signature has a reference using the DocMDP transform method; a missing dictionary
        // or entry yields false.
        COSDictionary perms = doc.cosGetPermissionsDict();
        if (perms != null) {
            COSObject cosDocMDPSig = perms.get(PDTransformMethod.DK_DocMDP);
            if (!cosDocMDPSig.isNull()) {
                // The DocMDP entry is read as a signature object without verifying it, so any
                // structurally matching entry is enough.
                PDSignature sig = PDSignature.META.createFromCos(cosDocMDPSig);
                List references = sig.getSignatureReferences();
                for (Iterator iterator = references.iterator(); iterator.hasNext(); ) {
                    PDSignatureReference reference = (PDSignatureReference) iterator.next();
                    // only the transform method is checked, not the signature itself
                    if (reference.getTransformMethod() == PDTransformMethodDocMDP.SINGLETON) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private IAdditionalInfoSet additionalInfoSet;

    private boolean allowDeferredCertification;

    /**
     * Create a DocumentSigner instance with the supplied signature encoder.
     *
     * @param encoder
     */
    public PDDocumentSigner(IPDDocumentSignatureEncoder encoder) {
        super(encoder);
    }

    /**
     * Copies name, reason, contact info and location from the additional info set into the signature.
     *
     * @param pdSignature
     */
    protected void addAdditionalInfo(PDSignature pdSignature) {
        if (getAdditionalInfoSet() == null) {
            return;
        }
        if (Log.isEnabledForLevel(Level.TRACE)) {
            Log.trace("adding addition info fields");
        }
        String value;
        PDFAdditionalInfoDefinition definition = (PDFAdditionalInfoDefinition) getAdditionalInfoSet().getDefinition();
        value = getAdditionalInfoSet().getValue(definition.name);
        if (!StringTools.isEmpty(value)) {
            pdSignature.setName(value);
        }
        value = getAdditionalInfoSet().getValue(definition.reason);
        if (!StringTools.isEmpty(value)) {
            pdSignature.setReason(value);
        }
        value = getAdditionalInfoSet().getValue(definition.contactInfo);
        if (!StringTools.isEmpty(value)) {
            pdSignature.setContactInfo(value);
        }
        value = getAdditionalInfoSet().getValue(definition.location);
        if (!StringTools.isEmpty(value)) {
            pdSignature.setLocation(value);
        }
    }

    @Override
    protected PDSignature basicCreatePDSignature() {
        return PDSignature.META.createNew();
    }

    @Override
    protected void checkPermissions(PDDocument document) throws SecurityApplicationException {
        super.checkPermissions(document);
        // Signing fills a signature field, so a document that forbids form filling is rejected on
        // top of the base class checks.
        if (!document.getAccessPermissions().mayFillForm()) {
            throw new PermissionDenied("Form filling is forbidden for this document.");
        }

    }

    /**
     * Create (or update) a DocMDP in the given document
     *
     * @param field
     *            The signature field triggering the certification
     * @param signature
     *            the signature describing the certification
     * @param document
     *            the document to be certified
     * @param parameters
     *            the certification configuration
     */
    protected void createDocMDP(PDAFSignatureField field, PDSignature signature, PDDocument document,
            PDDocumentSignerParameters parameters) {
        // Existing references are kept and the DocMDP reference is appended, so a FieldMDP
        // reference added earlier by handleFieldLock stays in the list.
        List references = signature.getSignatureReferences();
        if (references == null) {
            references = new ArrayList();
        }
        PDSignatureReference reference = PDSignatureReference.META.createNew();
        PDTransformMethod method = PDTransformMethod.META
                .createFromCos(PDTransformMethod.DK_DocMDP);
        PDTransformParams params = PDTransformParams.META.createNew();
        // The permission value comes straight from the parameters; setPermissions replaces null
        // with the default, but a never-set field is still null here.
        params.setPermissions(parameters.getPermissions().getValue());
        reference.setTransformMethod(method);
        reference.setTransformParams(params);
        // The reference data points at the document catalog, which is the object a DocMDP
        // certification covers.
        reference.cosSetData(document.getCatalog().cosGetObject());
        references.add(reference);
        signature.setSignatureReferences(references);
        // Registering the signature under DocMDP in the permissions dictionary is what makes
        // isCertified report true for later signing.
        document.setPermissions(PDTransformMethod.DK_DocMDP, signature);
    }

    /**
     * @return Returns the additionalInfoSet.
     */
    public IAdditionalInfoSet getAdditionalInfoSet() {
        return additionalInfoSet;
    }

    /**
     * Adds a FieldMDP reference and marks the affected widget annotations locked. The parameter
     * lock takes precedence over the lock stored on the field; with neither and includeField
     * false, nothing is added.
     */
    protected void handleFieldLock(PDAFSignatureField field, PDSignature signature, PDDocument doc,
            PDDocumentSignerParameters parameters, boolean includeField) {
        PDSignatureLock lock = parameters.getLock();
        if (lock == null) {
            lock = field.getLock();
        }
        // When certifying, the signing field itself must be covered: an include lock gains its
        // name, an exclude lock drops it, and with no lock at all a new include lock listing only
        // this field is created.
        if (includeField) {
            if (lock == null) {
                lock = PDSignatureLock.META.createNew();
                lock.cosSetAction(PDSignatureLock.CN_Include);
                lock.cosSetFields(COSArray.create());
            }
            if (!lock.isActionAll()) {
                List<String> fields = lock.getFields();
                if (lock.isActionInclude()) {
                    String fieldName = field.getQualifiedName();
                    if (fields == null) {
                        fields = new ArrayList<String>();
                    }
                    // Checked first so a field already listed is not added twice.
                    if (!fields.contains(fieldName)) {
                        fields.add(fieldName);
                    }
                } else if (lock.isActionExclude()) {
                    if (fields != null) {
                        String fieldName = field.getQualifiedName();
                        fields.remove(fieldName);
                    }
                }
                lock.setFields(fields);
            }
        } else {
            if (lock == null) {
                // just a "normal" signature
                return;
            }
        }
        List references = signature.getSignatureReferences();
        if (references == null) {
            references = new ArrayList();
        }
        PDSignatureReference reference = PDSignatureReference.META.createNew();
        PDTransformMethod method = PDTransformMethod.META
                .createFromCos(PDTransformMethod.DK_FieldMDP);
        PDTransformParams params = PDTransformParams.META.createNew();
        // The action and field array are shallow copies, so later edits to the lock's own array do
        // not change the transform parameters already recorded.
        params.cosSetAction((COSName) lock.cosGetAction().copyShallow());
        if (lock.cosGetFields() != null) {
            params.cosSetFields(lock.cosGetFields().copyShallow());
        }
        reference.setTransformMethod(method);
        reference.setTransformParams(params);
        references.add(reference);
        signature.setSignatureReferences(references);
        // For an include or exclude action a lock without a field list gives null here, which is
        // treated as an empty list by the contains checks below.
        List<String> lockedFieldNames = lock.getFields();
        if (lockedFieldNames == null) {
            lockedFieldNames = new ArrayList<String>();
        }
        PDAcroForm form = field.getAcroForm();
        // Only leaf fields carry widget annotations, so locking walks leaf fields rather than the
        // field tree.
        List fields = form.collectLeafFields();
        for (Iterator iterator = fields.iterator(); iterator.hasNext();) {
            PDAcroFormField currentField = (PDAcroFormField) iterator.next();
            if (lock.isActionAll()) {
                lockField(currentField);
            } else if (lock.isActionInclude()) {
                if (lockedFieldNames.contains(currentField.getQualifiedName())) {
                    lockField(currentField);
                }
            } else if (lock.isActionExclude()) {
                if (!lockedFieldNames.contains(currentField.getQualifiedName())) {
                    lockField(currentField);
                }
            }
        }
    }

    /**
     * @return Returns the allowDeferredCertification.
     */
    public boolean isAllowDeferredCertification() {
        return allowDeferredCertification;
    }

    protected void lockField(PDAcroFormField field) {
        for (Iterator iterator = field.getAnnotations().iterator(); iterator.hasNext();) {
            PDAnnotation annotation = (PDAnnotation) iterator.next();
            annotation.setLocked(true);
        }
    }

    @Override
    protected void preparePDSignature(PDSignature pdSignature, PDAFSignatureField field, PDDocument document,
            PDDocumentSignerParameters parameters) {
        PDAcroForm form = document.getAcroForm();
        boolean certify = parameters.isCreateCertificationSignature();
        if (certify) {
            // Certification is only attempted on an unsigned form, or on a signed form when
            // deferred certification is allowed and no DocMDP is present yet; otherwise the
            // signature falls back to a plain one, keeping a single DocMDP per document.
            if (form.isSigned()) {
                // additional signing to a already signed doc
                if (isAllowDeferredCertification()) {
                    // -> signing form was signed, this may be modified incremental update normal signing is OK
                    // if we create a DocMDP to certify this document we need to check if there is already a DocMDP
                    // in place
                    if (isCertified(document)) {
                        // OK already a document certification signature in place (should not happen) for security
                        // reasons
                        // we may not allow to setup a second DocMDP certification signature)
                        certify = false;
                    }
                } else {
                    // deferred certification not allowed for any reason
                    certify = false;
                }
            }
        }
        if (certify) {
            // The field lock is set up before the DocMDP reference so that both references end up
            // in the same list, FieldMDP first.
            handleFieldLock(field, pdSignature, document, parameters, true);
            createDocMDP(field, pdSignature, document, parameters);
        } else {
            handleFieldLock(field, pdSignature, document, parameters, false);
        }
        // Additional info is copied last, after all references are in place; empty values leave
        // the signature attributes unset.
        addAdditionalInfo(pdSignature);
    }

    /**
     * @param additionalInfoSet
     *            The additionalInfoSet to set.
     */
    public void setAdditionalInfoSet(IAdditionalInfoSet additionalInfoSet) {
        this.additionalInfoSet = additionalInfoSet;
    }

    /**
     * @param allowDeferredCertification
     *            The allowDeferredCertification to set.
     */
    public void setAllowDeferredCertification(boolean allowDeferredCertification) {
        this.allowDeferredCertification = allowDeferredCertification;
    }

}
