/*
 * Builds a snapshot of a device provider: its id, its label and all its devices, each converted by
 * DtoDevice.create. The devices are sorted by label, ignoring case.
 */
package de.obvara.cloudsuite.gears.devicecontrol.service;

import de.obvara.security.device.IDeviceProvider;
import de.obvara.tools.presentation.PresentationAdapter;

import java.util.ArrayList;
import java.util.List;

public class DtoDeviceProvider {

    /**
     * Returns null for a null provider.
     */
    public static DtoDeviceProvider create(IDeviceProvider<?> value) {
        if (value == null) {
            return null;
        }
        DtoDeviceProvider result = new DtoDeviceProvider();
        result.setId(value.getId());
        result.setLabel(PresentationAdapter.create(value, value.getId()).getLabel());
        //
        // sort the list of devices by label, ignoring case
        //
        ArrayList<DtoDevice> list = new ArrayList<>();
        // Converts every device the iterator yields eagerly, so one call builds the full tree,
        // including pools and security applications.
        value.listDevices(null).forEachRemaining((device) -> {
            list.add(DtoDevice.create(device));
        });
        // For example, labels "beta", "Alpha", "gamma" end up ordered Alpha, beta, gamma;
        // List.sort is stable, so labels equal ignoring case keep iteration order.
        list.sort((o1, o2) -> o1.getLabel().compareToIgnoreCase(o2.getLabel()));
        result.setDevices(list);
        return result;
    }

    private String id;

    private String label;

    private List<DtoDevice> devices;

    public DtoDeviceProvider() {
        super();
    }

    /**
     * @return the devices
     */
    public List<DtoDevice> getDevices() {
        return devices;
    }

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    /**
     * @param devices
     *            the devices to set
     */
    public void setDevices(List<DtoDevice> devices) {
        this.devices = devices;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLabel(String label) {
        this.label = label;
    }

}
