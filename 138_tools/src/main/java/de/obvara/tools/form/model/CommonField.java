package de.obvara.tools.form.model;

import de.obvara.tools.enumeration.common.EnumResize;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

/**
 * A field of a {@link Form}: type, id and label, where it is placed (page range, position and
 * size) and how its content is fitted, and its properties.
 * <p>
 * Args form: <code>{id, type, label, pageRange, x, y, width, height, hResize, vResize,
 * format, properties: {...}}</code> and for text based fields <code>fontSize</code>.
 */
public class CommonField {

	public static final String ARG_FORMAT = "format"; //$NON-NLS-1$

	public static final String ARG_HEIGHT = "height"; //$NON-NLS-1$

	public static final String ARG_HRESIZE = "hResize"; //$NON-NLS-1$

	public static final String ARG_ID = "id"; //$NON-NLS-1$

	public static final String ARG_LABEL = "label"; //$NON-NLS-1$

	public static final String ARG_PAGERANGE = "pageRange"; //$NON-NLS-1$

	public static final String ARG_PROPERTIES = "properties"; //$NON-NLS-1$

	public static final String ARG_TYPE = "type"; //$NON-NLS-1$

	public static final String ARG_VRESIZE = "vResize"; //$NON-NLS-1$

	public static final String ARG_WIDTH = "width"; //$NON-NLS-1$

	public static final String ARG_X = "x"; //$NON-NLS-1$

	public static final String ARG_Y = "y"; //$NON-NLS-1$

	/**
	 * The field of <code>form</code> that <code>args</code> describe; its type defaults to
	 * text.
	 * 
	 * @throws IllegalArgumentException
	 *             for an unknown type
	 */
	public static CommonField createFromArgs(Form form, IArgs args) {
		// A missing type means a text field. The type is looked up by its id.
		String typeId = ArgTools.getString(args, ARG_TYPE, FieldTypes.TEXT.getId());
		FieldType type = FieldTypes.lookup(typeId);
		if (type == null) {
			throw new IllegalArgumentException("unknown field type '" + typeId + "'"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// Text based types get a TextBasedField. configure runs on the field's concrete class
		// after construction.
		CommonField field = FieldTypes.isTextBased(type) ? new TextBasedField(form, type)
				: new CommonField(form, type);
		field.configure(args);
		return field;
	}

	private static EnumResize toResize(String id) {
		// A missing id leaves the resize unset, as null.
		return id == null ? null : EnumResize.META.getItem(id);
	}

	private final Form form;

	private String format;

	private float height;

	private EnumResize hResize;

	private String id;

	private String label;

	private String pageRange;

	/**
	 * Starts empty so that getProperty works before configure.
	 */
	private IArgs properties = Args.create();

	private final FieldType type;

	private EnumResize vResize;

	private float width;

	private float x;

	private float y;

	public CommonField(Form form, FieldType type) {
		super();
		// The form is never null; without one the field gets a new Form(null, null) of its own.
		this.form = form == null ? new Form(null, null) : form;
		this.type = type;
	}

	/**
	 * Takes the values of <code>args</code>.
	 */
	protected void configure(IArgs args) {
		// Every value is overwritten, so a key missing from args resets it to null or 0 rather
		// than keeping the old value.
		id = ArgTools.getString(args, ARG_ID, null);
		label = ArgTools.getString(args, ARG_LABEL, null);
		pageRange = ArgTools.getString(args, ARG_PAGERANGE, null);
		x = ArgTools.getFloatStrict(args, ARG_X, 0f);
		y = ArgTools.getFloatStrict(args, ARG_Y, 0f);
		width = ArgTools.getFloatStrict(args, ARG_WIDTH, 0f);
		height = ArgTools.getFloatStrict(args, ARG_HEIGHT, 0f);
		hResize = toResize(ArgTools.getString(args, ARG_HRESIZE, null));
		vResize = toResize(ArgTools.getString(args, ARG_VRESIZE, null));
		format = ArgTools.getString(args, ARG_FORMAT, null);
		// The properties are replaced as a whole, with new empty args if the key is missing.
		properties = ArgTools.getArgs(args, ARG_PROPERTIES, Args.create());
	}

	public Form getForm() {
		return form;
	}

	/**
	 * The format of the value (a number or date pattern), null for the plain value.
	 */
	public String getFormat() {
		return format;
	}

	public float getHeight() {
		return height;
	}

	/**
	 * How the content is fitted horizontally, null if not set.
	 */
	public EnumResize getHResize() {
		return hResize;
	}

	public String getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}

	/**
	 * The pages the field appears on (a range expression), null if not set.
	 */
	public String getPageRange() {
		return pageRange;
	}

	/**
	 * The property <code>name</code> of the field, <code>dflt</code> if not set.
	 */
	public Object getProperty(String name, Object dflt) {
		Object value = properties.get(name);
		// A property stored as null is reported as dflt, just like a missing one.
		return value == null ? dflt : value;
	}

	public FieldType getType() {
		return type;
	}

	/**
	 * How the content is fitted vertically, null if not set.
	 */
	public EnumResize getVResize() {
		return vResize;
	}

	public float getWidth() {
		return width;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " [id=" + id + ", type=" + type + "]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
