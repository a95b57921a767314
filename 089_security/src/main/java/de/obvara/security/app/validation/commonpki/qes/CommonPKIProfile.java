/*
 * Defines the qualification profiles None, QES_Auto, QES_Basic and QES_SigG as enumeration items,
 * each with a localized description. get reads the selected profile from an argument set under the
 * qualificationProfile key.
 */
package de.obvara.security.app.validation.commonpki.qes;

import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.EnumMeta;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessage;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;

public class CommonPKIProfile extends EnumItem {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	public final static EnumMeta<CommonPKIProfile> META = getMeta(CommonPKIProfile.class);

	public final static CommonPKIProfile None = new CommonPKIProfile("None"); //$NON-NLS-1$

	public final static CommonPKIProfile QES_Auto = new CommonPKIProfile(
			"QES_Auto"); //$NON-NLS-1$

	public final static CommonPKIProfile QES_Basic = new CommonPKIProfile(
			"QES_Basic"); //$NON-NLS-1$

	public final static CommonPKIProfile QES_SigG = new CommonPKIProfile(
			"QES_SigG"); //$NON-NLS-1$

	public final static String ARG_QUALIFICATION_PROFILE = "qualificationProfile"; //$NON-NLS-1$

	static {
		// Runs after the static fields above are initialized, so QES_Auto already exists when it
		// is marked as the default item.
		QES_Auto.setDefault();
	}

	/**
	 * Passes null as the fallback value to ArgTools.getEnumItem.
	 */
	public static CommonPKIProfile get(IArgs args) {
		return ArgTools.getEnumItem(
				args, META, ARG_QUALIFICATION_PROFILE, (CommonPKIProfile) null);
	}

	private IMessage description;

	public CommonPKIProfile(String id) {
		super(id);
		// The description key is the id plus ".description", for example "QES_SigG.description",
		// resolved relative to this instance.
		description = MessageTools.getMessage(this, id + ".description"); //$NON-NLS-1$
	}

	public String getDescription() {
		return description.getString();
	}

}
