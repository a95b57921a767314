package de.obvara.tools.state;

/**
 * A state identified by its id, with a value (a classification chosen by its user) and an
 * optional parent. The standard states of an activity: {@link #NEW}, {@link #ACTIVE} (a
 * refinement of NEW: not yet done), and the final states {@link #OK}, {@link #FAILED},
 * {@link #CANCELLED}.
 */
public class AtomicState implements IState {

	/**
	 * All standard states use value 0 and have no parent except ACTIVE; they differ by id.
	 */
	public static final AtomicState NEW = new AtomicState("new", (byte) 0);

	/**
	 * NEW is the parent, so NEW.isAncestorOf(ACTIVE) is true and a state that is ACTIVE also
	 * counts as NEW.
	 */
	public static final AtomicState ACTIVE = new AtomicState("active", (byte) 0, NEW);

	public static final AtomicState CANCELLED = new AtomicState("cancelled", (byte) 0);

	public static final AtomicState FAILED = new AtomicState("failed", (byte) 0);

	public static final AtomicState OK = new AtomicState("ok", (byte) 0);

	/**
	 * A new (root) state with id <code>id</code>.
	 */
	public static AtomicState create(String id) {
		// Value 0 and no parent, so create("ok") equals OK; the parent plays no part in equals.
		return new AtomicState(id, (byte) 0);
	}

	private final String id;

	private final IState parent;

	private final byte value;

	protected AtomicState(String id, byte value) {
		this(id, value, null);
	}

	protected AtomicState(String id, byte value, IState parent) {
		super();
		this.id = id;
		this.value = value;
		this.parent = parent;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof AtomicState)) {
			return false;
		}
		// Compares id and value but not parent. Equal states always share an id, so hashCode on id
		// alone stays consistent.
		return id.equals(((AtomicState) obj).id) && value == ((AtomicState) obj).value;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public IState getParent() {
		return parent;
	}

	public byte getValue() {
		return value;
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}

	@Override
	public String toString() {
		return id;
	}

}
