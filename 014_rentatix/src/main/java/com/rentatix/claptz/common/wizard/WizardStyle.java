/*
 * Enumerates five wizard styles: none, optional, confirm, user and complete. It reads one from
 * args under the key "style", with a default passed in or taken from META.
 */
package com.rentatix.claptz.common.wizard;

import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.EnumMeta;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;

public class WizardStyle extends EnumItem {

	final static public EnumMeta<WizardStyle> META = getMeta(WizardStyle.class);

	final static public WizardStyle NONE = new WizardStyle("none");

	final static public WizardStyle OPTIONAL = new WizardStyle("optional");

	final static public WizardStyle CONFIRM = new WizardStyle("confirm");

	final static public WizardStyle USER = new WizardStyle("user");

	final static public WizardStyle COMPLETE = new WizardStyle("complete");

	static {
		WizardStyle.USER.setDefault();
	}

	final static public String ARG_WIZARD = "style";

	public static WizardStyle getArgWizardStyle(IArgs args) {
		return getArgWizardStyle(args, META.getDefault());
	}

	public static WizardStyle getArgWizardStyle(IArgs args, WizardStyle defaultValue) {
		return ArgTools.getEnumItem(args, META, ARG_WIZARD, defaultValue);
	}

	public WizardStyle(String id) {
		super(id);
	}
}
