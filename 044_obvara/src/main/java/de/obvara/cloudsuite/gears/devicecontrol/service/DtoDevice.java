/*
 * Builds a detached, bean-style snapshot of a device for the device-control service. The static
 * factory reads type, id, label, state and notices from the device. When the device comes from a
 * pool, it adds the pool figures and a converted form of the pool listener. It also adds one entry
 * per application descriptor of the device's provider. Nested data comes from DtoNotice.create,
 * DtoPool.create and DtoSecurityApplication.create, and the result is never refreshed from the
 * device afterwards.
 */
package de.obvara.cloudsuite.gears.devicecontrol.service;

import de.obvara.security.app.IApplicationDescriptor;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.pool.device.PoolDevice;
import de.obvara.security.device.pool.impl.CommonPool;
import de.obvara.security.device.pool.impl.IPoolListener;
import de.obvara.tools.infoset.ElementFactory;
import de.obvara.tools.infoset.ElementSerializationException;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.infoset.IElementSerializable;
import de.obvara.tools.infoset.JavaConverter;
import de.obvara.tools.presentation.PresentationAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The transient wrapper for an {@link IDevice}.
 */
public class DtoDevice {
    /**
     * Returns null for a null device. Otherwise type, id, label, state, notices and security
     * applications are always set, while pool and poolListener stay null for devices that are not
     * a PoolDevice.
     */
    public static DtoDevice create(IDevice device) {
        if (device == null) {
            return null;
        }
        DtoDevice result = new DtoDevice();
        // Stores the fully qualified runtime class name, so a concrete device subclass shows its
        // own name rather than IDevice.
        result.setType(device.getClass().getName());
        result.setId(device.getId());
        // The device id is passed to PresentationAdapter as the second argument, the same slot
        // DtoPrincipal fills with its default label.
        result.setLabel(PresentationAdapter.create(device, device.getId()).getLabel());
        // Only the state's id string is kept, not the state object.
        result.setState(device.getState().getId());
        //
        // The current list of notices for this device
        //
        result.setNotices(device.getNotices().stream().map((n) -> {
            // Each notice is copied into a DtoNotice with its code, text and severity.
            return DtoNotice.create(n);
        }).collect(Collectors.toList()));
        // Pool data exists only for pooled devices, so pool and poolListener are null for every
        // other device.
        if (device instanceof PoolDevice) {
            PoolDevice pDevice = (PoolDevice) device;
            //
            // If the device is obtained by a pool, we also have the pool information
            //
            result.setPool(DtoPool.create((CommonPool) pDevice.getPool()));
            IPoolListener<?> poolListener = pDevice.getPoolListener();
            // Listeners that do not implement IElementSerializable are skipped, which leaves
            // poolListener null even for a pooled device.
            if (poolListener instanceof IElementSerializable) {
                // The listener writes itself into a fresh element named "poolListener", and
                // JavaConverter then turns that element into a plain Java object graph for the
                // field.
                IElement element = ElementFactory.get().createElement("poolListener");
                try {
                    ((IElementSerializable) poolListener).serialize(element);
                } catch (ElementSerializationException e) {
                    // A serialization failure aborts the whole create call as an
                    // IllegalArgumentException wrapping the cause, so no partly filled DTO is
                    // returned.
                    throw new IllegalArgumentException(e);
                }
                result.setPoolListener(JavaConverter.convert(element));
            }
        }
        //
        // Enumerate the security applications for this device.
        //
        List<DtoSecurityApplication> securityApplications = new ArrayList<>();
        // Descriptors come from the device's provider, so devices of one provider share the list;
        // only DtoSecurityApplication.create(device, descriptor) varies per device.
        List<IApplicationDescriptor> descriptors = device.getDeviceProvider()
                .getApplicationDescriptors();
        for (IApplicationDescriptor descriptor : descriptors) {
            // If getOperations throws ApplicationException, create leaves operations null instead
            // of failing, so the entry is still added.
            DtoSecurityApplication dtoSecurityApplication = DtoSecurityApplication
                    .create(device, descriptor);
            securityApplications.add(dtoSecurityApplication);
        }
        result.setSecurityApplications(securityApplications);
        return result;
    }

    private String type;

    private String id;

    private String label;

    private String state;

    private List<DtoNotice> notices;

    private DtoPool pool;

    @SuppressWarnings("unused")
    private Object poolListener;

    private List<DtoSecurityApplication> securityApplications;

    /**
     * The empty constructor lets create start from a blank instance and fill it through setters.
     */
    public DtoDevice() {
    }

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    /**
     * @return the notices
     */
    public List<DtoNotice> getNotices() {
        return notices;
    }

    /**
     * @return the pool
     */
    public DtoPool getPool() {
        return pool;
    }

    /**
     * The serialized {@link IPoolListener}.
     * 
     * @return The serialized object graph of the {@link IPoolListener}
     */
    public Object getPoolListener() {
        return poolListener;
    }

    /**
     * @return the securityApplications
     */
    public List<DtoSecurityApplication> getSecurityApplications() {
        return securityApplications;
    }

    public String getState() {
        return state;
    }

    public String getType() {
        return type;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * @param notices
     *            the notices to set
     */
    public void setNotices(List<DtoNotice> notices) {
        this.notices = notices;
    }

    /**
     * @param pool
     *            the pool to set
     */
    public void setPool(DtoPool pool) {
        this.pool = pool;
    }

    /**
     * @param poolListener
     *            the poolListener to set
     */
    public void setPoolListener(Object poolListener) {
        this.poolListener = poolListener;
    }

    /**
     * @param securityApplications
     *            the securityApplications to set
     */
    public void setSecurityApplications(List<DtoSecurityApplication> securityApplications) {
        this.securityApplications = securityApplications;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setType(String type) {
        this.type = type;
    };
}
