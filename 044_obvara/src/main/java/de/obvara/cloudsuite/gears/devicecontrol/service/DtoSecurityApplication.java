package de.obvara.cloudsuite.gears.devicecontrol.service;

import de.obvara.security.app.ApplicationException;
import de.obvara.security.app.IApplicationDescriptor;
import de.obvara.security.app.ISecurityApplication;
import de.obvara.security.device.IDevice;
import de.obvara.tools.string.StringTools;

/**
 * A wrapper for an {@link ISecurityApplication}.
 * <p>
 * The security application itself is not exposed here, but the {@link #getOperations()} listed
 * below.
 */
public class DtoSecurityApplication {
    /**
     * A null descriptor yields null, but the device is passed on without any check.
     */
    public static DtoSecurityApplication create(IDevice device,
            IApplicationDescriptor<ISecurityApplication> descriptor) {
        if (descriptor == null) {
            return null;
        }
        DtoSecurityApplication result = new DtoSecurityApplication();
        result.setType(descriptor.getType().getName());
        try {
            // The operations are joined with commas, for example sign and decrypt become
            // "sign,decrypt".
            String opString = StringTools.join(descriptor.getOperations(device), ",");
            result.setOperations(opString);
        } catch (ApplicationException e) {
            // ignore
        }
        return result;
    }

    private String type;

    private String operations;

    public DtoSecurityApplication() {
    }

    /**
     * The comma separated list of operations available for the {@link #getType()} on the
     * {@link IDevice} represented by the {@link DtoDevice}
     * 
     * @return the operations comma separated list of operations
     */
    public String getOperations() {
        return operations;
    }

    public String getType() {
        return type;
    }

    /**
     * @param operations
     *            the operations to set
     */
    public void setOperations(String operations) {
        this.operations = operations;
    }

    public void setType(String type) {
        this.type = type;
    };
}
