package de.obvara.tools.enumeration.common;

import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.EnumMeta;
import de.obvara.tools.functor.IArgs;

/**
 * The standard {@link IAlignment}s: start, center and end.
 */
public class EnumAlignment extends EnumItem implements IAlignment {

	/**
	 * META is declared before the constants, so it is set when their constructors look it up.
	 */
	public static final EnumMeta<EnumAlignment> META = getMeta(EnumAlignment.class);

	public static final EnumAlignment START = new EnumAlignment("start"); //$NON-NLS-1$

	public static final EnumAlignment CENTER = new EnumAlignment("center"); //$NON-NLS-1$

	public static final EnumAlignment END = new EnumAlignment("end"); //$NON-NLS-1$

	/**
	 * The alignment given in <code>args</code> under <code>name</code> (an
	 * {@link EnumAlignment} or its id), else <code>defaultValue</code>.
	 */
	public static EnumAlignment createFromArgs(IArgs args, String name,
			EnumAlignment defaultValue) {
		// A null args is treated like a missing value.
		Object value = args == null ? null : args.get(name);
		if (value instanceof EnumAlignment) {
			return (EnumAlignment) value;
		}
		if (value != null) {
			// The id is trimmed but matched case-sensitively. An unknown id falls through to
			// defaultValue.
			EnumAlignment result = META.getItem(String.valueOf(value).trim());
			if (result != null) {
				return result;
			}
		}
		return defaultValue;
	}

	protected EnumAlignment(String id) {
		super(id);
	}

	@Override
	public boolean isCenter() {
		// Identity works here because only the three constants exist in this enumeration.
		return this == CENTER;
	}

	@Override
	public boolean isEnd() {
		return this == END;
	}

	@Override
	public boolean isStart() {
		return this == START;
	}
}
