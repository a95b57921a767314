package de.obvara.cloudsuite.gears.devicecontrol.service;

import de.obvara.security.device.ICredential;
import de.obvara.tools.presentation.PresentationAdapter;

/**
 * A dto for a credential (PIN, PUK, ...) of a device.
 */
public class DtoCredential {

    /**
     * A null credential yields null. The credential name is the fallback when the presentation
     * adapter has no label.
     */
    public static DtoCredential create(ICredential credential) {
        if (credential == null) {
            return null;
        }
        // Values are copied at this moment, so later changes to the credential do not show in this
        // dto.
        DtoCredential result = new DtoCredential();
        result.setId(credential.getId());
        result.setName(credential.getName());
        result.setLabel(PresentationAdapter.create(credential, credential.getName()).getLabel());
        // The flags tell a client which operations to offer. They are taken as the credential
        // reports them and are not reconciled with retries.
        result.setActive(credential.isActive());
        result.setRetries(credential.getRetries());
        result.setChangeable(credential.isChangeable());
        result.setInitializable(credential.isInitializable());
        result.setResettable(credential.isResettable());
        result.setVerifiable(credential.isVerifiable());
        return result;
    }

    private String id;

    private String name;

    private String label;

    private boolean active;

    private int retries;

    private boolean changeable;

    private boolean initializable;

    private boolean resettable;

    private boolean verifiable;

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public String getName() {
        return name;
    }

    public int getRetries() {
        return retries;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isChangeable() {
        return changeable;
    }

    public boolean isInitializable() {
        return initializable;
    }

    public boolean isResettable() {
        return resettable;
    }

    public boolean isVerifiable() {
        return verifiable;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setChangeable(boolean changeable) {
        this.changeable = changeable;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setInitializable(boolean initializable) {
        this.initializable = initializable;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setResettable(boolean resettable) {
        this.resettable = resettable;
    }

    public void setRetries(int retries) {
        this.retries = retries;
    }

    public void setVerifiable(boolean verifiable) {
        this.verifiable = verifiable;
    }

}
