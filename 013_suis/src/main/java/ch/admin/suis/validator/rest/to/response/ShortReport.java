/*
 * Records one validation check: its status, a message and the kind of check performed.
 */
package ch.admin.suis.validator.rest.to.response;

import ch.admin.suis.validator.rest.to.ValidStatus;
import ch.admin.suis.validator.rest.to.ValidationType;

public class ShortReport {

    private String message;
    private ValidationType type;
    private ValidStatus valid;

    /**
     * Leaves status, message and type null.
     */
    public ShortReport() {
        super();
    }

    /**
     * Maps true to VALID and false to INVALID. The type stays null, so the SignatureReport lookups
     * by type skip this entry until setType is called.
     */
    public ShortReport(boolean valid, String message) {
        if (valid) {
            this.valid = ValidStatus.VALID;
        } else {
            this.valid = ValidStatus.INVALID;
        }
        this.message = message;
    }

    public ShortReport(ValidStatus valid, String message) {
        this.valid = valid;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public ValidationType getType() {
        return type;
    }

    public ValidStatus getValid() {
        return valid;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setType(ValidationType type) {
        this.type = type;
    }

    public void setValid(ValidStatus valid) {
        this.valid = valid;
    }

}
