package de.obvara.tools.enumeration.common;

import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.EnumMeta;

/**
 * When content is scaled to fit its box: always, never, only when it is too big or only when it is too small.
 */
public class EnumScaleWhen extends EnumItem {

	public static final EnumMeta<EnumScaleWhen> META = getMeta(EnumScaleWhen.class);

	/**
	 * ALWAYS, the first item, is the default. Ids match case-sensitively, so "toobig" is not
	 * found.
	 */
	public static final EnumScaleWhen ALWAYS = new EnumScaleWhen("always"); //$NON-NLS-1$

	public static final EnumScaleWhen NEVER = new EnumScaleWhen("never"); //$NON-NLS-1$

	public static final EnumScaleWhen TOOBIG = new EnumScaleWhen("tooBig"); //$NON-NLS-1$

	public static final EnumScaleWhen TOOSMALL = new EnumScaleWhen("tooSmall"); //$NON-NLS-1$

	protected EnumScaleWhen(String id) {
		super(id);
	}
}
