/*
 * Collects the outcome of validating one signature: detail objects for certificate, mandator,
 * revocation and timestamp, plus a list of ShortReport checks. The status methods read only the
 * ShortReport list. isValid merges every entry, while each isValidX method picks the first entry
 * of one ValidationType. The list must be set before any status method runs, because the loops
 * throw NullPointerException on a null list.
 */
package ch.admin.suis.validator.rest.to.response;

import ch.admin.suis.validator.rest.to.ValidStatus;
import ch.admin.suis.validator.rest.to.ValidationType;

import java.util.List;

public class SignatureReport {

    private ReportCertificate certificateDetails;
    private ReportMandator mandatorDetails;
    private List<ShortReport> reports;
    private ReportRevocation revocationDetails;
    private String signatureName;
    private ReportTimestamp timestampDetails;

    public ReportCertificate getCertificateDetails() {
        return certificateDetails;
    }

    public ReportMandator getMandatorDetails() {
        return mandatorDetails;
    }

    public List<ShortReport> getReports() {
        return reports;
    }

    public ReportRevocation getRevocationDetails() {
        return revocationDetails;
    }

    public String getSignatureName() {
        return signatureName;
    }

    public ReportTimestamp getTimestampDetails() {
        return timestampDetails;
    }

    public ValidStatus isValid() {
        // Starts at VALID, so an empty list gives VALID. Once INVALID is reached it sticks, and
        // any other non-VALID status is replaced by a later non-VALID one. Example: statuses
        // VALID, INVALID, VALID end as INVALID.
        ValidStatus state = ValidStatus.VALID;
        for (ShortReport rep : reports) {
            if (rep.getValid() != ValidStatus.VALID
                    && state != ValidStatus.INVALID) {
                state = rep.getValid();
            }
        }
        return state;
    }

    public ValidStatus isValidCert() {
        // Only the first CERTIFICATE entry counts and later ones are ignored. When none exists the
        // result is INVALID, as in the other type lookups below.
        for (ShortReport rep : reports) {
            if (rep.getType() == ValidationType.CERTIFICATE) {
                return rep.getValid();
            }
        }
        return ValidStatus.INVALID;
    }

    public ValidStatus isValidMandant() {
        for (ShortReport rep : reports) {
            if (rep.getType() == ValidationType.MANDATOR) {
                return rep.getValid();
            }
        }
        return ValidStatus.INVALID;
    }

    public ValidStatus isValidRevoc() {
        for (ShortReport rep : reports) {
            if (rep.getType() == ValidationType.REVOCATION) {
                return rep.getValid();
            }
        }
        return ValidStatus.INVALID;
    }

    public ValidStatus isValidSig() {
        for (ShortReport rep : reports) {
            if (rep.getType() == ValidationType.INTEGRITY) {
                return rep.getValid();
            }
        }
        return ValidStatus.INVALID;
    }

    public ValidStatus isValidTimestamp() {
        for (ShortReport rep : reports) {
            if (rep.getType() == ValidationType.TIMESTAMP) {
                return rep.getValid();
            }
        }
        return ValidStatus.INVALID;
    }

    public void setCertificateDetails(ReportCertificate certificateDetails) {
        this.certificateDetails = certificateDetails;
    }

    public void setMandatorDetails(ReportMandator mandatorDetails) {
        this.mandatorDetails = mandatorDetails;
    }

    public void setReports(List<ShortReport> reports) {
        // The list is stored as given, without a copy.
        this.reports = reports;
    }

    public void setRevocationDetails(ReportRevocation revocationDetails) {
        this.revocationDetails = revocationDetails;
    }

    public void setSignatureName(String signatureName) {
        this.signatureName = signatureName;
    }

    public void setTimestampDetails(ReportTimestamp timestampDetails) {
        this.timestampDetails = timestampDetails;
    }

}
