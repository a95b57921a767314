package de.obvara.tools.event;

/**
 * Notification that an attribute of the source changed.
 * <p>
 * The attribute is usually a name (a String constant) but may be any key. An
 * attribute of <code>null</code> or <code>""</code> with no values means
 * "something changed".
 * 
 * @param <S>
 *            the type of the source
 * @param <V>
 *            the type of the values
 */
public class AttributeChangedEvent<S, V> extends Event {

	private static final long serialVersionUID = 1L;

	public static final EventType ID = new EventType(
			AttributeChangedEvent.class.getName());

	/**
	 * AttributeChangeListener compares this key with Objects.equals, so a key needs a consistent
	 * equals.
	 */
	private final Object attribute;

	private final V newValue;

	private final V oldValue;

	public AttributeChangedEvent(S source, Object attribute, V oldValue,
			V newValue) {
		super(source);
		this.attribute = attribute;
		this.oldValue = oldValue;
		this.newValue = newValue;
	}

	/**
	 * The attribute (key) that changed.
	 * 
	 * @return the attribute, may be <code>null</code>
	 */
	public Object getAttribute() {
		return attribute;
	}

	@Override
	public EventType getEventType() {
		return ID;
	}

	public V getNewValue() {
		return newValue;
	}

	public V getOldValue() {
		return oldValue;
	}

	@Override
	@SuppressWarnings("unchecked")
	public S getSource() {
		// The constructor only takes an S, so this cast holds. The source is transient, so after
		// deserialization it is null.
		return (S) super.getSource();
	}

	@Override
	public String toString() {
		// The old and new values are left out of this text; only the attribute and the source
		// appear.
		return getClass().getName() + "[attribute=" + attribute + ", source=" //$NON-NLS-1$ //$NON-NLS-2$
				+ getSource() + "]"; //$NON-NLS-1$
	}
}
