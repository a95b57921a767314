package de.obvara.cloudsuite.gears.devicecontrol.service;

/**
 * A request to cache a secret (the PIN).
 */
public class RequestPinCacheSet {
    /**
     * When a request does not set store, it defaults to true, so the secret is stored unless the
     * request says otherwise.
     */
    private boolean store = true;

    /**
     * The PIN is kept as a plain String, which stays in memory until garbage collection.
     */
    private String pin;

    public RequestPinCacheSet() {
    }

    public String getPin() {
        return pin;
    }

    /**
     * Whether the secret should be stored for later retrieval or not.
     * 
     * @return whether to store this secret
     */
    public boolean isStore() {
        return store;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    /**
     * @param store
     *            the store to set
     */
    public void setStore(boolean store) {
        this.store = store;
    }

}
