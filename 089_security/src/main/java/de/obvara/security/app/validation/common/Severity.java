package de.obvara.security.app.validation.common;

import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.EnumMeta;
import de.obvara.tools.message.IMessageBundle;

public class Severity extends EnumItem {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * The {@link EnumMeta} class instance for {@link Severity}.
	 */
	final static public EnumMeta META = getMeta(Severity.class);

	/**
	 * Lower values are more severe: ERROR 0, WARNING 1, INFO 2.
	 */
	final static public Severity ERROR = new Severity("error", 0);
	/**
	 * The message represents a political restriction. A technicaly correct and
	 * sound signature might not comply to application specific trust policies
	 * through these messages.
	 */
	final static public Severity WARNING = new Severity("warning", 1);
	final static public Severity INFO = new Severity("info", 2);

	static {
		ERROR.setDefault();
	}

	private int value;

	public Severity(String id, int value) {
		// The display label is looked up under the key "Severity.id." plus the id, e.g.
		// "Severity.id.error".
		super(id, Msg.getMessage("Severity.id." + id));
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
