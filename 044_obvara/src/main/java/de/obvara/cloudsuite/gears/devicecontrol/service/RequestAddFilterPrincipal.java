/*
 * Request body naming a device provider, a device and a principal as plain strings. Each field is
 * set independently, is not checked here, and stays null until set.
 */
package de.obvara.cloudsuite.gears.devicecontrol.service;

public class RequestAddFilterPrincipal {

    private String deviceProvider;

    private String device;

    private String principal;

    public String getDevice() {
        return device;
    }

    public String getDeviceProvider() {
        return deviceProvider;
    }

    public String getPrincipal() {
        return principal;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public void setDeviceProvider(String deviceProvider) {
        this.deviceProvider = deviceProvider;
    }

    public void setPrincipal(String principal) {
        this.principal = principal;
    }
}
