/*
 * Carries the certificate details reported for one signature: its classification, qualification
 * and type enums plus three flags. It only stores what its setters are given. The flags default to
 * false and the enum fields to null until set.
 */
package ch.admin.suis.validator.rest.to.response;

import ch.admin.suis.validator.rest.to.CertificateClass;
import ch.admin.suis.validator.rest.to.CertificateQualification;
import ch.admin.suis.validator.rest.to.CertificateType;

public class ReportCertificate {

    private CertificateClass classification;
    private CertificateQualification qualification;
    /**
     * Like swiss and hardware, this stays false unless its setter is called with true, so an unset
     * certificate reads as not approved.
     */
    private boolean approved;
    private boolean swiss;
    private boolean hardware;
    private CertificateType type;

    public CertificateClass getClassification() {
        return classification;
    }

    public CertificateQualification getQualification() {
        return qualification;
    }

    public CertificateType getType() {
        return type;
    }

    public boolean isApproved() {
        return approved;
    }

    public boolean isHardware() {
        return hardware;
    }

    public boolean isSwiss() {
        return swiss;
    }

    public void setApproved(boolean approved) {
        this.approved = approved;
    }

    public void setClassification(CertificateClass classification) {
        this.classification = classification;
    }

    public void setHardware(boolean hardware) {
        this.hardware = hardware;
    }

    public void setQualification(CertificateQualification qualification) {
        this.qualification = qualification;
    }

    public void setSwiss(boolean swiss) {
        this.swiss = swiss;
    }

    public void setType(CertificateType type) {
        this.type = type;
    }

}
