package de.obvara.tools.enumeration.common;

import de.obvara.tools.functor.IArgs;

/**
 * Options for placing a block (text or image) in a box: horizontal and
 * vertical alignment, when to scale and whether scaling keeps the aspect
 * ratio. In arguments the options are stored under a prefix, e.g.
 * "textHAlign", "textVAlign", "textScaleWhen", "textScaleProportional".
 */
public class LayoutOptions {

	private static final String SUFFIX_HALIGN = "HAlign"; //$NON-NLS-1$

	private static final String SUFFIX_SCALEPROPORTIONAL = "ScaleProportional"; //$NON-NLS-1$

	private static final String SUFFIX_SCALEWHEN = "ScaleWhen"; //$NON-NLS-1$

	private static final String SUFFIX_VALIGN = "VAlign"; //$NON-NLS-1$

	/**
	 * Reading META here initializes EnumHAlign, so this yields its default, LEFT. The vertical
	 * option likewise yields CENTER.
	 */
	private EnumHAlign horizontalAlignment = EnumHAlign.META.getDefault();

	private boolean scaleProportional = true;

	/**
	 * ALWAYS is set explicitly, not read from the meta.
	 */
	private EnumScaleWhen scaleWhen = EnumScaleWhen.ALWAYS;

	private EnumVAlign verticalAlignment = EnumVAlign.META.getDefault();

	public LayoutOptions() {
		super();
	}

	/**
	 * Read the options stored in <code>args</code> under <code>prefix</code>;
	 * options not given keep their value.
	 */
	public void fromArgs(IArgs args, String prefix) {
		// args must not be null. A missing key, or one stored as null, leaves the current value.
		Object value = args.get(prefix + SUFFIX_HALIGN);
		if (value != null) {
			// An unknown id falls back to the meta default, not to the current value. Unlike the
			// boolean option, the value is not trimmed.
			horizontalAlignment = EnumHAlign.META.getItemOrDefault(String
					.valueOf(value));
		}
		value = args.get(prefix + SUFFIX_VALIGN);
		if (value != null) {
			verticalAlignment = EnumVAlign.META.getItemOrDefault(String
					.valueOf(value));
		}
		value = args.get(prefix + SUFFIX_SCALEWHEN);
		if (value != null) {
			scaleWhen = EnumScaleWhen.META.getItemOrDefault(String
					.valueOf(value));
		}
		value = args.get(prefix + SUFFIX_SCALEPROPORTIONAL);
		if (value != null) {
			// Any value other than "true" (ignoring case) gives false.
			scaleProportional = Boolean.parseBoolean(String.valueOf(value)
					.trim());
		}
	}

	public EnumHAlign getHorizontalAlignment() {
		return horizontalAlignment;
	}

	public EnumScaleWhen getScaleWhen() {
		return scaleWhen;
	}

	public EnumVAlign getVerticalAlignment() {
		return verticalAlignment;
	}

	public boolean isScaleProportional() {
		return scaleProportional;
	}

	public void setHorizontalAlignment(EnumHAlign horizontalAlignment) {
		this.horizontalAlignment = horizontalAlignment;
	}

	public void setScaleProportional(boolean scaleProportional) {
		this.scaleProportional = scaleProportional;
	}

	public void setScaleWhen(EnumScaleWhen scaleWhen) {
		this.scaleWhen = scaleWhen;
	}

	public void setVerticalAlignment(EnumVAlign verticalAlignment) {
		this.verticalAlignment = verticalAlignment;
	}

	/**
	 * Store the options in <code>args</code> under <code>prefix</code>.
	 */
	public void toArgs(IArgs args, String prefix) {
		// Ids are written so that fromArgs reads them back. A null field is stored as null.
		args.put(prefix + SUFFIX_HALIGN, horizontalAlignment == null ? null
				: horizontalAlignment.getId());
		args.put(prefix + SUFFIX_VALIGN, verticalAlignment == null ? null
				: verticalAlignment.getId());
		args.put(prefix + SUFFIX_SCALEWHEN, scaleWhen == null ? null
				: scaleWhen.getId());
		// The boolean is stored as "true" or "false", which fromArgs parses back.
		args.put(prefix + SUFFIX_SCALEPROPORTIONAL,
				String.valueOf(scaleProportional));
	}
}
