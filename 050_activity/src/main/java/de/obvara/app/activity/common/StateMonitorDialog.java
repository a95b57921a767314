/*
 * Shows the message of a ReportStatus in a dialog that neither is modal nor blocks its caller;
 * opening and closing are handed to the renderer's state-monitor methods, which read the status
 * back through this object.
 */
package de.obvara.app.activity.common;

import de.obvara.tools.activity.ReportStatus;

public class StateMonitorDialog extends Dialog {

    private ReportStatus<?> reportStatus;

    public StateMonitorDialog(IComponent parent, String title,
            ReportStatus<?> reportStatus) {
        super(parent);
        this.reportStatus = reportStatus;
        setTitle(title);
        // Only OK is preset, as both result and default code.
        setResultCode(RC_OK);
        setDefaultCode(RC_OK);
        setModal(false);
        setBlock(false);
    }

    @Override
    protected void basicOpen(IDialogRenderer builder) {
        builder.openFromStateMonitorDialog(this);
    }

    @Override
    public void close(IDialogRenderer builder) {
        builder.closeFromStateMonitorDialog(this);
    }

    /**
     * Return the message supposed to be displayed with the dialog
     * 
     * @return The message to display
     */
    public String getMessage() {
        // Read on each call, so the text follows the status's current message.
        return getReportStatus().getMessage().getString();
    }

    public ReportStatus<?> getReportStatus() {
        return reportStatus;
    }

}
