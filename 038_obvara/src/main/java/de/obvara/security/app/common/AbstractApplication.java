/*
 * Base for device-bound applications. The constructor fixes the device, a creation timestamp, a
 * label that serves as id, label and toString, and an event dispatcher that holds listeners and
 * carries change events. An atomic flag guards disposal so that subclass cleanup runs once. Reset
 * and dispose delegate to overridable basic hooks. Presentation text falls back from description
 * to tip to label.
 */
package de.obvara.security.app.common;

import de.obvara.security.app.DisposedException;
import de.obvara.security.app.IApplication;
import de.obvara.security.app.IApplicationDescriptor;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.device.IDevice;
import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.presentation.IPresentationSupport;
import de.obvara.tools.reflect.ObjectTools;

import jakarta.annotation.PostConstruct;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class AbstractApplication implements IApplication,
		IPresentationSupport {

	private final IDevice device;

	private final long creationTime;

	private final String id;

	/**
	 * Monitor created for subclasses to synchronize on; this class itself never locks it.
	 */
	protected final Object lock;

	private final AtomicBoolean disposed;

	private IApplicationDescriptor<?> descriptor;

	private final EventDispatcher dispatcher;

	public AbstractApplication(IDevice device) {
		super();
		id = ObjectTools.createLabel(this);
		lock = new Object();
		disposed = new AtomicBoolean(false);
		// A null device is rejected with NullPointerException, so getDevice and basicGetDevice
		// never return null.
		if (device == null) {
			throw new NullPointerException("device cannot be null");
		}
		this.device = device;
		creationTime = System.currentTimeMillis();
		this.dispatcher = new EventDispatcher(this);
	}

	public <T extends Event> void addNotificationListener(
			EventType<? extends T> type, INotificationListener<T> listener) {
		dispatcher.addNotificationListener(type, listener);
	}

	protected void basicDispose() {
		// override if needed
	}

	protected IDevice basicGetDevice() {
		return device;
	}

	protected boolean basicIsDisposed() {
		return disposed.get();
	}

	protected void basicReset() {
		// override if needed
	}

	/**
	 * Subclasses call this at the start of operations; it goes through isDisposed, so an override
	 * of that method changes which instances are refused.
	 */
	protected void checkDispose() throws SecurityApplicationException {
		if (isDisposed()) {
			throw new DisposedException();
		}
	}

	@Override
	public void dispose() {
		// no exception even if someone is checking
		if (!disposed.compareAndSet(false, true)) {
			return;
		}
		// Subclass cleanup runs first, so any events it triggers are dispatched before the
		// dispatcher is cleared.
		basicDispose();
		dispatcher.clear();
	}

	public long getCreationTime() {
		return creationTime;
	}

	@Override
	public String getDescription() {
		return getTip();
	}

	public IApplicationDescriptor<?> getDescriptor() {
		return descriptor;
	}

	@Override
	public IDevice getDevice() {
		return device;
	}

	@Override
	public String getIconName() {
		return "security/application";
	}

	protected String getId() {
		return id;
	}

	@Override
	public String getLabel() {
		return id;
	}

	@Override
	public String getTip() {
		return getLabel();
	}

	@PostConstruct
	public void init() {
		// override if needed
	}

	@Override
	public boolean isDisposed() {
		return basicIsDisposed();
	}

	public <T extends Event> void removeNotificationListener(
			EventType<? extends T> type, INotificationListener<T> listener) {
		dispatcher.removeNotificationListener(type, listener);
	}

	@Override
	public final void reset() {
		basicReset();
	}

	public void setDescriptor(IApplicationDescriptor<?> descriptor) {
		this.descriptor = descriptor;
	}

	@Override
	public String toString() {
		return getId();
	}

	protected void triggerChanged(Object attribute, Object oldValue,
			Object newValue) {
		dispatcher.triggerChanged(attribute, oldValue, newValue);
	}

	protected void triggerEvent(Event event) {
		dispatcher.triggerEvent(event);
	}

}
