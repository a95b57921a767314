package de.obvara.tools.enumeration;

import de.obvara.tools.message.IMessage;
import de.obvara.tools.presentation.IPresentationSupport;

import java.util.HashMap;
import java.util.Map;

/**
 * An item of an extendable enumeration: a constant with an id and a label.
 * <p>
 * Each enumeration class declares its items as constants and its
 * {@link EnumMeta} with <code>getMeta(MyEnum.class)</code>; an item joins the
 * meta of its class when it is created.
 */
public abstract class EnumItem implements IPresentationSupport {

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
			for (Class current = clazz; current != null
					&& current != EnumItem.class; current = current
					.getSuperclass()) {
				EnumMeta meta = METAS.get(current);
				if (meta != null) {
					return meta;
				}
			}
			return getMeta(clazz);
		}
	}

	private final String id;

	private Object label;

	private final EnumMeta<?> meta;

	/**
	 * An item of the enumeration <code>meta</code> (used for enumerations
	 * built at run time).
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	protected EnumItem(EnumMeta<?> meta, String id) {
		super();
		this.id = id;
		this.meta = meta;
		((EnumMeta) meta).addItem(this);
	}

	/**
	 * An item with its id as label.
	 */
	protected EnumItem(String id) {
		this(id, (String) null);
	}

	/**
	 * An item with a label from a message.
	 */
	protected EnumItem(String id, IMessage label) {
		this(id, (Object) label, true);
	}

	/**
	 * An item with a label.
	 */
	protected EnumItem(String id, String label) {
		this(id, (Object) label, true);
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private EnumItem(String id, Object label, boolean byClass) {
		super();
		this.id = id;
		this.label = label;
		this.meta = lookupMeta(getClass());
		((EnumMeta) meta).addItem(this);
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
		if (label instanceof IMessage) {
			return ((IMessage) label).getString();
		}
		if (label == null) {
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

	@Override
	public String getTip() {
		return null;
	}

	/**
	 * <code>true</code> if this is the default item of its enumeration.
	 */
	public boolean isDefault() {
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
