/*
 * Gathers the devices, application descriptors and attribute-change events of several registered
 * device providers behind one provider, and also acts as a factory that looks up a device by its
 * "id" argument. The registered providers sit in one list, which is sorted again by descending
 * priority after each new registration. Every read method copies that list under lock before it
 * iterates, so the calls it makes on the providers run outside the lock. Attribute-change events
 * from the providers reach this provider's own listeners through one shared forwarding listener.
 */
package de.obvara.security.device.common;

import de.obvara.security.app.IApplicationDescriptor;
import de.obvara.security.device.DeviceTools;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.IDeviceFilter;
import de.obvara.security.device.IDeviceProvider;
import de.obvara.security.device.IDeviceProviderRegistry;
import de.obvara.tools.collection.IterableTools;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * {@link IDeviceProvider} that defines a virtual derived concept.
 * <p>
 * This implementation can be used to aggregate several devices from various
 * device providers together under one instance.
 * </p>
 * <p>
 * <code>DeviceProvider</code>s are kept sorted by descending priority.
 * </p>
 * 
 */
public class CompositeDeviceProvider<T extends IDevice> extends AbstractDeviceProvider<T> implements IDeviceProviderRegistry, IFactory<T> {

	/**
	 * Kept in descending priority order after each registration; registerDeviceProvider never adds
	 * a provider that is already present by equals.
	 */
	private final List<IDeviceProvider<?>> deviceProviders = new ArrayList<IDeviceProvider<?>>();

	/**
	 * One shared instance, so the same object can later be removed from each provider; it fires
	 * each provider's attribute change again as an event of this composite.
	 */
	private final INotificationListener<AttributeChangedEvent> listenAttributeChange = new INotificationListener<AttributeChangedEvent>() {
		@Override
		public void handleEvent(AttributeChangedEvent event) {
			onAttributeChange(event);
		}
	};

	private final Object DEVICE_PROVIDER_WRITELOCK = new Object();

	public CompositeDeviceProvider() {
		this("composite");
	}

	public CompositeDeviceProvider(String id) {
		setId(id);
	}

	@Override
	protected void addNotificationDependencies() {
		super.addNotificationDependencies();
		// Copies the list, then attaches the forwarding listener to every provider registered so
		// far.
		List<IDeviceProvider> tempProviders = new ArrayList<IDeviceProvider>(deviceProviders);
		for (IDeviceProvider deviceProvider : tempProviders) {
			deviceProvider.addNotificationListener(AttributeChangedEvent.ID, listenAttributeChange);
		}
	}

	@Override
	public void clear() {
		deviceProviders.clear();
	}

	@SuppressWarnings("unchecked")
	@Override
	public T createInstance(IArgs args) throws ObjectCreationException {
		// A missing "id" argument yields null here, so creation fails instead of searching with a
		// null id.
		String id = ArgTools.getString(args, "id", null);
		if (id == null) {
			throw new ObjectCreationException("Missing argument id");
		}
		// Looks up a device among all aggregated providers.
		return DeviceTools.lookupDevice(this, id);
	}

	@Override
	public List<IApplicationDescriptor> getApplicationDescriptors() {
		List<IApplicationDescriptor> items = new ArrayList<>();
		List<IDeviceProvider> tempProviders;
		synchronized (lock) {
			tempProviders = new ArrayList<IDeviceProvider>(deviceProviders);
		}
		// Descriptors are joined in provider priority order, and duplicates across providers are
		// kept.
		for (IDeviceProvider<IDevice> deviceProvider : tempProviders) {
			items.addAll(deviceProvider.getApplicationDescriptors());
		}
		return items;
	}

	@Override
	public List<IDeviceProvider<?>> getDeviceProviders() {
		synchronized (lock) {
			return new ArrayList<IDeviceProvider<?>>(deviceProviders);
		}
	}

	/**
	 * Always reports IDevice, whatever T is.
	 */
	public Class getResultType() {
		return IDevice.class;
	}

	@Override
	public Iterator<T> listDevices(IDeviceFilter filter) {
		List<T> items = new ArrayList<>();
		List<IDeviceProvider> tempProviders;
		synchronized (lock) {
			tempProviders = new ArrayList<IDeviceProvider>(deviceProviders);
		}
		// Each provider gets the same filter; the result is collected in full into a list, with
		// the highest-priority provider's devices first and each provider's own order kept.
		for (IDeviceProvider<T> deviceProvider : tempProviders) {
			for (T item : IterableTools.in(deviceProvider.listDevices(filter))) {
				items.add(item);
			}
		}
		return items.iterator();
	}

	@Override
	public IDeviceProvider lookupDeviceProvider(String id) {
		List<IDeviceProvider> tempProviders;
		synchronized (lock) {
			tempProviders = new ArrayList<IDeviceProvider>(deviceProviders);
		}
		// The first match in priority order wins, so when two providers share an id the one with
		// the higher priority is returned; a null id throws NullPointerException.
		for (IDeviceProvider deviceProvider : tempProviders) {
			if (id.equals(deviceProvider.getId())) {
				return deviceProvider;
			}
		}
		return null;
	}

	protected void onAttributeChange(AttributeChangedEvent event) {
		triggerEvent(event);
	}

	@Override
	public void registerDeviceProvider(IDeviceProvider deviceProvider) {
		synchronized (lock) {
			// Registering a provider that is already present (by equals) changes nothing, not even
			// the order.
			if (!deviceProviders.contains(deviceProvider)) {
				synchronized (DEVICE_PROVIDER_WRITELOCK) {
					deviceProviders.add(deviceProvider);
				}
				// While this composite has no listeners of its own, the new provider gets no
				// forwarding listener; addNotificationDependencies attaches it to every registered
				// provider.
				if (!getEventDispatcher().isEmpty()) {
					deviceProvider.addNotificationListener(AttributeChangedEvent.ID,
							listenAttributeChange);
				}
				sortDeviceProvidersByPriority();
			}
		}
	}

	@Override
	protected void removeNotificationDependencies() {
		super.removeNotificationDependencies();
		List<IDeviceProvider> tempProviders = new ArrayList<IDeviceProvider>(deviceProviders);
		for (IDeviceProvider deviceProvider : tempProviders) {
			deviceProvider.removeNotificationListener(AttributeChangedEvent.ID,
					listenAttributeChange);
		}
	}

	private void sortDeviceProvidersByPriority() {
		// sort deviceproviders by their priority (if they are of type
		// CommonDeviceProvider)
		if (deviceProviders.size() < 2)
			return;
		// Providers that are not CommonDeviceProvider count as priority 0, and the negated
		// comparison puts higher values first: priorities 5, unset and -2 end up as 5, 0, -2.
		// Collections.sort is stable, so equal priorities keep their registration order.
		Collections.sort(deviceProviders, new Comparator<IDeviceProvider>() {
			@Override
			public int compare(IDeviceProvider o1, IDeviceProvider o2) {
				int p1 = 0;
				int p2 = 0;

				if (o1 instanceof CommonDeviceProvider) {
					p1 = ((CommonDeviceProvider) o1).getPriority();
				}

				if (o2 instanceof CommonDeviceProvider) {
					p2 = ((CommonDeviceProvider) o2).getPriority();
				}

				return -1 * Integer.compare(p1, p2);
			}
		});
	}

	@Override
	public void unregisterDeviceProvider(IDeviceProvider deviceProvider) {
		synchronized (lock) {
			// The listener is removed even if it was never attached, and removing a provider that
			// is not registered leaves the list unchanged.
			deviceProvider.removeNotificationListener(AttributeChangedEvent.ID, listenAttributeChange);
			synchronized (DEVICE_PROVIDER_WRITELOCK) {
				this.deviceProviders.remove(deviceProvider);
			}
		}
	}

}
