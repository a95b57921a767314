package de.obvara.tools.event;

/**
 * Notification that an object was created. The source is either the new
 * object itself or its creator, which then names the new object as instance.
 */
public class CreatedEvent extends Event {

	private static final long serialVersionUID = 1L;

	public static final EventType ID = new EventType(CreatedEvent.class.getName());

	/**
	 * This field is transient, so a deserialized event reports no instance.
	 */
	private transient Object instance;

	public CreatedEvent(Object source) {
		super(source);
	}

	public CreatedEvent(Object source, Object instance) {
		super(source);
		this.instance = instance;
	}

	@Override
	public EventType getEventType() {
		return ID;
	}

	/**
	 * The object created, if it is not the source itself.
	 * 
	 * @return the new object or <code>null</code>
	 */
	public Object getInstance() {
		return instance;
	}

	/**
	 * This is the only mutable field. LifecycleWatchdog ignores a CreatedEvent whose instance is
	 * still null.
	 */
	public void setInstance(Object instance) {
		this.instance = instance;
	}
}
