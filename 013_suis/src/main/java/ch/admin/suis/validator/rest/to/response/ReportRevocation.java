/*
 * Pairs a revocation state with its date for one signature's report. Both stay null until set, and
 * the Date is stored and returned as the same mutable object.
 */
package ch.admin.suis.validator.rest.to.response;

import ch.admin.suis.validator.rest.to.RevocationState;

import java.util.Date;

public class ReportRevocation {

    private Date date;
    private RevocationState state;

    public Date getDate() {
        return date;
    }

    public RevocationState getState() {
        return state;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setState(RevocationState state) {
        this.state = state;
    }

}
