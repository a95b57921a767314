/*
 * Holds the validation outcome for one document and derives its overall status. The status methods
 * fold the per-signature SignatureReport results through StatusUtil: they take a starting value
 * from initStatusSig, then merge in each signature's status with updateStatus. isValid adds two
 * document-level checks on top of that fold: coverage after the last signature, and the mandator
 * requirements. The narrower isValidCert, isValidMandant, isValidRevoc, isValidSig and
 * isValidTimestamp do not apply those checks. The signature list is created lazily, so every
 * status method can iterate it.
 */
package ch.admin.suis.validator.rest.to.response;

import ch.admin.suis.validator.rest.to.OverallMandatorStatus;
import ch.admin.suis.validator.rest.to.StatusUtil;
import ch.admin.suis.validator.rest.to.ValidStatus;

import de.obvara.tools.hex.HexTools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Contains the documentName, hash, the result of the validation for each
 * signature
 */
public class FileReport {

    /**
     * On its own this flag does not change isValid; it causes a failure only when coverage is also
     * MODIFIED_INVALID.
     */
    private boolean docModifiedAfterLastSignature;
    private byte[] documentHash;
    private String documentName;
    private String mandator;
    /**
     * When null, no mandator requirements apply and mandatorRequirementsNotMet returns false.
     */
    private OverallMandatorStatus mandatorRequirements;
    private SignatureCoverageStatus signatureCoverageStatus;
    private List<SignatureReport> signatureReports;
    private byte[] pdfReport;

    public byte[] getDocumentHash() {
        return documentHash;
    }

    public String getDocumentName() {
        return documentName;
    }

    public String getMandator() {
        return mandator;
    }

    public OverallMandatorStatus getMandatorRequirements() {
        return mandatorRequirements;
    }

    public byte[] getPdfReport() {
        return pdfReport;
    }

    public SignatureCoverageStatus getSignatureCoverageStatus() {
        return signatureCoverageStatus;
    }

    public List<SignatureReport> getSignatureReports() {
        // Because of lazy creation this never returns null, even after setSignatureReports(null).
        // The returned list is the stored one, so adding to it changes this report.
        if (signatureReports == null) {
            signatureReports = new ArrayList<>();
        }
        return signatureReports;
    }

    public boolean isDocModifiedAfterLastSignature() {
        return docModifiedAfterLastSignature;
    }

    private boolean isDocModifiedInvalid() {
        // True only for MODIFIED_INVALID; a null status gives false.
        return signatureCoverageStatus != null
                && signatureCoverageStatus == SignatureCoverageStatus.MODIFIED_INVALID;
    }

    public ValidStatus isValid() {
        // Modified after the last signature with MODIFIED_INVALID coverage returns INVALID here.
        // Modified with MODIFIED_ACCEPTABLE coverage falls through to the per-signature fold.
        // Failed mandator requirements give INVALID whatever the signatures say.
        if ((isDocModifiedAfterLastSignature() && isDocModifiedInvalid())
                || mandatorRequirementsNotMet()) {
            return ValidStatus.INVALID;
        }
        final List<SignatureReport> reports = getSignatureReports();
        // StatusUtil picks the starting value from the list, and each signature's own isValid
        // result is then merged in list order.
        ValidStatus state = StatusUtil.initStatusSig(reports);
        for (SignatureReport sigRep : reports) {
            state = StatusUtil.updateStatus(state, sigRep.isValid());
        }
        return state;
    }

    public ValidStatus isValidCert() {
        final List<SignatureReport> reports = getSignatureReports();
        // Same fold as isValid but over certificate results only, without the coverage and
        // mandator checks.
        ValidStatus state = StatusUtil.initStatusSig(reports);
        for (SignatureReport sigRep : reports) {
            state = StatusUtil.updateStatus(state, sigRep.isValidCert());
        }
        return state;
    }

    public ValidStatus isValidMandant() {
        final List<SignatureReport> reports = getSignatureReports();
        ValidStatus state = StatusUtil.initStatusSig(reports);
        for (SignatureReport sigRep : reports) {
            state = StatusUtil.updateStatus(state, sigRep.isValidMandant());
        }
        return state;
    }

    public ValidStatus isValidRevoc() {
        final List<SignatureReport> reports = getSignatureReports();
        ValidStatus state = StatusUtil.initStatusSig(reports);
        for (SignatureReport sigRep : reports) {
            state = StatusUtil.updateStatus(state, sigRep.isValidRevoc());
        }
        return state;
    }

    public ValidStatus isValidSig() {
        final List<SignatureReport> reports = getSignatureReports();
        ValidStatus state = StatusUtil.initStatusSig(reports);
        for (SignatureReport sigRep : reports) {
            state = StatusUtil.updateStatus(state, sigRep.isValidSig());
        }
        return state;
    }

    public ValidStatus isValidTimestamp() {
        final List<SignatureReport> reports = getSignatureReports();
        ValidStatus state = StatusUtil.initStatusSig(reports);
        for (SignatureReport sigRep : reports) {
            state = StatusUtil.updateStatus(state, sigRep.isValidTimestamp());
        }
        return state;
    }

    public boolean mandatorRequirementsNotMet() {
        // no mandator requirements defined: then this is ok.
        if (mandatorRequirements == null) {
            return false;
        } else {
            // Any status other than INVALID, VALID included, counts as requirements met.
            final ValidStatus validMandator = mandatorRequirements.isValid();
            return ValidStatus.INVALID == validMandator;
        }
    }

    public void setDocModifiedAfterLastSignature(
            boolean docModifiedAfterLastSignature) {
        this.docModifiedAfterLastSignature = docModifiedAfterLastSignature;
    }

    public void setDocumentHash(byte[] documentHash) {

        // Stores a copy, so later changes to the caller's array do not alter the hash kept here;
        // null clears it.
        if (documentHash != null) {
            this.documentHash = Arrays.copyOf(documentHash,
                    documentHash.length);
        } else {
            this.documentHash = null;
        }

    }

    public void setDocumentName(String documentName) {
        this.documentName = documentName;
    }

    public void setMandator(String mandator) {
        this.mandator = mandator;
    }

    public void setMandatorRequirements(
            OverallMandatorStatus mandatorRequirements) {
        this.mandatorRequirements = mandatorRequirements;
    }

    public void setPdfReport(byte[] pdfReport) {
        this.pdfReport = pdfReport;
    }

    public void setSignatureCoverageStatus(
            SignatureCoverageStatus signatureCoverageStatus) {
        this.signatureCoverageStatus = signatureCoverageStatus;
    }

    public void setSignatureReports(List<SignatureReport> signatureReports) {
        // Stores the given list itself; null makes the next getSignatureReports call start a fresh
        // empty list.
        this.signatureReports = signatureReports;
    }

    @Override
    public String toString() {
        // The hash is rendered as lowercase hexadecimal.
        return "FileReport for " + "Document name=" + documentName + ", hash="
                + HexTools.bytesToHexString(documentHash).toLowerCase()
                + ", mandator=" + mandator;
    }

}
