/*
 * Holds the timestamp details reported for one signature: a status, a subject string and a
 * signature date. Values are only stored and returned, each stays null until its setter is called,
 * and the Date is kept as the caller's own mutable object.
 */
package ch.admin.suis.validator.rest.to.response;

import ch.admin.suis.validator.rest.to.TimestampStatus;

import java.util.Date;

public class ReportTimestamp {

    private Date signatureDate;
    private TimestampStatus status;
    private String subject;

    public Date getSignatureDate() {
        return signatureDate;
    }

    public TimestampStatus getStatus() {
        return status;
    }

    public String getSubject() {
        return subject;
    }

    public void setSignatureDate(Date signatureDate) {
        this.signatureDate = signatureDate;
    }

    public void setStatus(TimestampStatus status) {
        this.status = status;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

}
