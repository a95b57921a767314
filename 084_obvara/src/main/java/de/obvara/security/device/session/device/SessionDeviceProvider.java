package de.obvara.security.device.session.device;

import de.obvara.security.device.DeviceProviderRegistry;
import de.obvara.security.device.DeviceTools;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.IDeviceFilter;
import de.obvara.security.device.IDeviceProvider;
import de.obvara.tools.collection.IterableTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.component.ConfigurationException;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.notice.INotice;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.annotation.PostConstruct;

public class SessionDeviceProvider
		extends
			CommonSessionDeviceProvider<SessionDevice> {

	private final static ILogger Log = PACKAGE.Log;

	/**
	 * The argument naming the wrapped device when a session device is created.
	 */
	public static final String ARG_DEVICE = "device"; //$NON-NLS-1$

	private IDeviceProvider<?> deviceProvider;

	public SessionDeviceProvider() {
	}

	public SessionDeviceProvider(IDeviceProvider<?> deviceProvider, String id) {
		super(id);
		this.deviceProvider = deviceProvider;
	}

	/**
	 * For SessionDevices you must call createDevice to create new instances.
	 */
    @Override
    protected SessionDevice basicCreateInstance(IArgs args) throws ObjectCreationException {
        // The wrapper takes the id of the wrapped device given in the "device" argument and is
        // kept on it, so that device is wrapped once.
        IDevice wrapped = (IDevice) args.get(ARG_DEVICE);
	    SessionDevice device = new SessionDevice(this, wrapped.getId(), wrapped);
        created.add(device);
        wrapped.setAttribute(attrDevice, device);
        return device;
    }

	/**
	 * The wrapper kept on the wrapped device by an earlier {@link #createDevice(IDevice)}, else
	 * null (a lookup by id would list, and so wrap, all devices again).
	 */
	@Override
	protected SessionDevice basicLookupInstance(IArgs args) {
		return (SessionDevice) ((IDevice) args.get(ARG_DEVICE)).getAttribute(attrDevice);
	}

	@Override
	public void configure(IElement element) throws ConfigurationException {
		super.configure(element);
		// Defaults to "smartcard" when the element names no provider; a resolution failure becomes
		// a ConfigurationException.
		String provider = ElementTools.getString(element, "deviceProvider",
				"smartcard");
		try {
			setDeviceProvider(DeviceTools.toDeviceProvider(provider));
		} catch (ObjectCreationException e) {
			throw new ConfigurationException(e);
		}
	}

    /**
     * A null device yields null; the wrapper takes the wrapped device's id.
     */
    public SessionDevice createDevice(IDevice device) throws ObjectCreationException {
        if (device == null) {
            return null;
        }
        return createInstance(Args.createNamed(ARG_DEVICE, device));
    }

	/**
	 * Will delegate to the wrapped {@link IDeviceProvider}.
	 */
	@Override
	public Object getAttribute(Object key) {
		// Without a wrapped provider the attribute operations do nothing and return null.
		if (getDeviceProvider() == null)
			return null;
		return getDeviceProvider().getAttribute(key);
	}

	protected IDeviceProvider<?> getDeviceProvider() {
		return deviceProvider;
	}

	/**
	 * Will delegate to the wrapped {@link IDeviceProvider}.
	 */
	@Override
	public List<INotice> getNotices() {
		if (getDeviceProvider() == null) {
			return Collections.emptyList();
		}
		return getDeviceProvider().getNotices();
	}

	@Override
	@PostConstruct
	public void init() {
		super.init();
		DeviceProviderRegistry.get().registerDeviceProvider(this);
	}

	@Override
	public synchronized Iterator<SessionDevice> listDevices(
			IDeviceFilter filter) {
		// With no wrapped provider configured, no devices are listed.
		if (getDeviceProvider() == null) {
			return Collections.<SessionDevice> emptyIterator();
		}
		List<SessionDevice> devices = new ArrayList<SessionDevice>();
		// Each listed device is wrapped once; repeated listings return the wrapper kept on it.
		for (IDevice device : IterableTools.in(getDeviceProvider()
				.listDevices(filter))) {
			try {
				SessionDevice d = createDevice(device);
				devices.add(d);
			} catch (ObjectCreationException e) {
				// A device that cannot be wrapped is logged and skipped, and listing goes on.
				Log.log(Level.WARN,
						"can't create session device", e);
			}
		}
		return devices.iterator();
	}

	@Override
	public Object removeAttribute(Object key) {
		if (getDeviceProvider() == null)
			return null;
		return getDeviceProvider().removeAttribute(key);
	}

	@Override
	public Object setAttribute(Object key, Object value) {
		if (getDeviceProvider() == null)
			return null;
		return getDeviceProvider().setAttribute(key, value);
	}

	protected void setDeviceProvider(IDeviceProvider<?> deviceProvider) {
		this.deviceProvider = deviceProvider;
	}

}
