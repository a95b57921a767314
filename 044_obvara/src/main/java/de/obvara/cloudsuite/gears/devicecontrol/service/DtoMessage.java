/*
 * Plain holder for a message code and its text. DtoNotice extends it with a severity.
 */
package de.obvara.cloudsuite.gears.devicecontrol.service;

public class DtoMessage {

    private String code;

    private String string;

    public String getCode() {
        return code;
    }

    public String getString() {
        return string;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setString(String string) {
        this.string = string;
    }

}
