/*
 * Keeps one listener registered on a device provider and on each of its current devices, and
 * passes every AttributeChangedEvent to the function until the activity is done. Nothing is
 * registered until arm is first called. Each handled event re-arms before calling the function, so
 * devices added in the meantime get the listener, and the activity's onFinally callback disarms
 * everything.
 */
package de.obvara.cloudsuite.device;

import de.obvara.security.device.IDevice;
import de.obvara.security.device.IDeviceProvider;
import de.obvara.tools.activity.IActivity;
import de.obvara.tools.collection.IterableTools;
import de.obvara.tools.concurrent.TaskCallbackAdapter;
import de.obvara.tools.event.AttributeChangedEvent;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.NotificationSet;

import java.util.Collections;
import java.util.Iterator;
import java.util.function.Function;

/**
 * A {@link DeviceWatchdog} listens for {@link AttributeChangedEvent}s on a
 * device provider and its devices and forwards them to the given function
 * while the associated {@link IActivity} is not done. When the activity
 * finishes, all listeners are removed.
 * 
 */
public class DeviceWatchdog {

	private IActivity<?> activity;

	private NotificationSet armed = new NotificationSet();

	private IDeviceProvider<?> deviceProvider;

	private Function<AttributeChangedEvent, Void> function;

	private final INotificationListener<AttributeChangedEvent> listenChange = new INotificationListener<AttributeChangedEvent>() {

		@Override
		public void handleEvent(AttributeChangedEvent notification) {
			// Events that arrive after the activity is done are dropped without re-arming.
			if (activity.isDone()) {
				return;
			}
			arm();
			function.apply(notification);
		}
	};

	public <R> DeviceWatchdog(IDeviceProvider<?> deviceProvider, Function<AttributeChangedEvent, Void> function, IActivity<R> activity) {
		this.deviceProvider = deviceProvider;
		this.function = function;
		this.activity = activity;
		activity.addTaskCallback(new TaskCallbackAdapter<R>() {

			protected void onFinally() {
				armed.disarm();
			}
		});
	}

	public void arm() {
		// Devices are listed outside the lock; the arm calls and disarmRemaining run together
		// under it, so concurrent arm calls do not interleave.
		Iterator devices = Collections.emptyIterator();
		if (deviceProvider != null) {
			devices = deviceProvider.listDevices(null);
		}
		synchronized (this) {
			armed.arm(deviceProvider,
					AttributeChangedEvent.ID, listenChange);
			for (IDevice device : (Iterable<IDevice>) IterableTools.in(devices)) {
				armed.arm(device, AttributeChangedEvent.ID, listenChange);
			}
			armed.disarmRemaining();
		}
	}
}
