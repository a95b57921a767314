package de.obvara.tools.enumeration;

import de.obvara.tools.message.IMessage;
import de.obvara.tools.presentation.IPresentationSupport;

import java.util.HashMap;
import java.util.Map;

/**
 * An item of an extendable enumeration: a constant with an id, a label and a
 * weight. Items are ordered by their weight, which is their position in the
 * enumeration unless given explicitly.
 * <p>
 * Each enumeration class declares its items as constants and its
 * {@link EnumMeta} with <code>getMeta(MyEnum.class)</code>; an item joins the
 * meta of its class when it is created.
 */
public abstract class EnumItem implements IPresentationSupport,
		Comparable<EnumItem> {

	/**
	 * There is one meta per enumeration class, guarded by this map's monitor. Entries are never
	 * removed.
	 */
	private static final Map<Class<?>, EnumMeta<?>> METAS = new HashMap<>();

	/**
	 * The meta of the enumeration <code>clazz</code>, created on first use.
	 * 
	 * @param clazz
	 *            the enumeration class
	 * @return the meta
	 */
	@SuppressWarnings("unchecked")
	public static <T extends EnumItem> EnumMeta<T> getMeta(Class<T> clazz) {
		// Creation is synchronized so that two threads can never create two metas for one class.
		synchronized (METAS) {
			EnumMeta<T> meta = (EnumMeta<T>) METAS.get(clazz);
			if (meta == null) {
				meta = new EnumMeta<>(clazz);
				METAS.put(clazz, meta);
			}
			return meta;
		}
	}

	/**
	 * The meta of the nearest class of <code>clazz</code> (walking up to
	 * EnumItem) that has one, or a new one for <code>clazz</code>.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static EnumMeta lookupMeta(Class clazz) {
		synchronized (METAS) {
			// Walking up lets a subclass of an enumeration class join its parent's meta. The walk
			// stops before EnumItem itself.
			for (Class current = clazz; current != null
					&& current != EnumItem.class; current = current
					.getSuperclass()) {
				EnumMeta meta = METAS.get(current);
				if (meta != null) {
					return meta;
				}
			}
			// No ancestor has a meta, so one is created for the class itself. The nested lock on
			// METAS is reentrant.
			return getMeta(clazz);
		}
	}

	private final String id;

	private Object label;

	private final EnumMeta<?> meta;

	private final int weight;

	/**
	 * An item of the enumeration <code>meta</code> (used for enumerations
	 * built at run time).
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	protected EnumItem(EnumMeta<?> meta, String id) {
		super();
		this.id = id;
		this.meta = meta;
		// The size is read before addItem, so the first item gets weight 0, the second 1, and so
		// on.
		this.weight = meta.size();
		((EnumMeta) meta).addItem(this);
	}

	/**
	 * An item with its id as label.
	 */
	protected EnumItem(String id) {
		this(id, (String) null);
	}

	/**
	 * An item with its id as label and an explicit <code>weight</code>.
	 */
	protected EnumItem(String id, int weight) {
		this(id, null, Integer.valueOf(weight));
	}

	/**
	 * An item with a label from a message.
	 */
	protected EnumItem(String id, IMessage label) {
		this(id, (Object) label, null);
	}

	/**
	 * An item with a label.
	 */
	protected EnumItem(String id, String label) {
		this(id, (Object) label, null);
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private EnumItem(String id, Object label, Integer weight) {
		super();
		this.id = id;
		this.label = label;
		// The runtime class is used, so a subclass instance joins the meta of the nearest
		// registered ancestor.
		this.meta = lookupMeta(getClass());
		// An explicit weight is kept as given; EnumIconSize passes 12 to 48. Otherwise the weight
		// is the position. The item is added before the subclass constructor sets its own fields.
		this.weight = weight == null ? meta.size() : weight
				.intValue();
		((EnumMeta) meta).addItem(this);
	}

	/**
	 * Compares the weights.
	 */
	@Override
	public int compareTo(EnumItem other) {
		// Items of equal weight compare as 0 even though they are different items.
		return Integer.compare(weight, other.weight);
	}

	@Override
	public String getDescription() {
		return null;
	}

	@Override
	public String getIconName() {
		return null;
	}

	/**
	 * The id of the item, unique within its enumeration.
	 * 
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	@Override
	public String getLabel() {
		// A message label is resolved on every call, not cached.
		if (label instanceof IMessage) {
			return ((IMessage) label).getString();
		}
		if (label == null) {
			// Without a label the id is shown.
			return id;
		}
		return (String) label;
	}

	/**
	 * The enumeration this item belongs to.
	 * 
	 * @return the meta
	 */
	public EnumMeta<?> getMeta() {
		return meta;
	}

	/**
	 * The weight ordering the items: given explicitly or the position of the
	 * item in its enumeration.
	 * 
	 * @return the weight
	 */
	public int getWeight() {
		return weight;
	}

	@Override
	public String getTip() {
		return null;
	}

	/**
	 * <code>true</code> if this is the default item of its enumeration.
	 */
	public boolean isDefault() {
		// This is an identity comparison. Without an explicit default, the first item counts as
		// default.
		return meta.getDefault() == this;
	}

	/**
	 * Make this the default item of its enumeration.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void setDefault() {
		((EnumMeta) meta).setDefault(this);
	}

	protected void setLabel(String label) {
		this.label = label;
	}

	@Override
	public String toString() {
		return getLabel();
	}
}
