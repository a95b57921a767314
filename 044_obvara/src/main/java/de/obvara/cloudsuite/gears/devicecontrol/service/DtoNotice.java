/*
 * Copies an INotice's code, text and integer severity into a DtoMessage subclass. A null notice
 * yields null, and fields are changed only through setters.
 */
package de.obvara.cloudsuite.gears.devicecontrol.service;

import de.obvara.tools.notice.INotice;

public class DtoNotice extends DtoMessage {

    public static DtoNotice create(INotice value) {
        if (value == null) {
            return null;
        }
        DtoNotice result = new DtoNotice();
        result.setCode(value.getCode());
        result.setString(value.getString());
        result.setSeverity(value.getSeverity());
        return result;
    }

    /**
     * Keeps the notice's severity as the raw int it reports.
     */
    private int severity;

    public int getSeverity() {
        return severity;
    }

    public void setSeverity(int severity) {
        this.severity = severity;
    }

}
