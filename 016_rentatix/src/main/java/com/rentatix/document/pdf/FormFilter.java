/*
 * Enumerates three choices for filtering form fields (all, include and exclude), with ALL as the
 * default; items can be built from an id alone or from an id plus a label.
 */
package com.rentatix.document.pdf;

import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.EnumMeta;
import de.obvara.tools.message.IMessage;
import de.obvara.tools.message.IMessageBundle;

/**
 * Possible values for filtering form fields.
 * 
 */
public class FormFilter extends EnumItem {
	private static IMessageBundle Msg = PACKAGE.Messages;

	final public static EnumMeta META = EnumItem.getMeta(FormFilter.class);

	final public static FormFilter ALL = new FormFilter("all"); //$NON-NLS-1$
	final public static FormFilter INCLUDE = new FormFilter("include"); //$NON-NLS-1$
	final public static FormFilter EXCLUDE = new FormFilter("exclude"); //$NON-NLS-1$

	static {
		ALL.setDefault();
	}

	/**
	 * All three constants use this id-only form.
	 */
	public FormFilter(String id) {
		super(id);
	}

	/**
	 * The other two constructors let callers attach a label, either as a message or as a plain
	 * string.
	 */
	public FormFilter(String id, IMessage label) {
		super(id, label);
	}

	public FormFilter(String id, String label) {
		super(id, label);
	}

}
