/*
 * Defines the severity levels for qualification results as enumeration items, each with an id, a
 * localized label and a number for comparing levels. get reads the level from the arguments under
 * "qualificationSeverity" and falls back first to the caller's default, then to ERROR, the
 * registered default.
 */
package de.obvara.security.app.validation.commonpki.qes;

import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.EnumMeta;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;

public class QualificationSeverity extends EnumItem {
	
	public static final String ARG_QUALIFICATION_SEVERITY = "qualificationSeverity";

	private static final IMessageBundle Msg = PACKAGE.Messages;

	public static final EnumMeta META = EnumItem.getMeta(QualificationSeverity.class);

	/**
	 * Lower values are more severe: ERROR 0, WARNING 1, INFO 2.
	 */
	public static final QualificationSeverity ERROR = new QualificationSeverity("error", 0);
	public static final QualificationSeverity WARNING = new QualificationSeverity("warning", 1);
	public static final QualificationSeverity INFO = new QualificationSeverity("info", 2);
	
	static {
		// Runs after the constants are created, so ERROR exists when it is marked as the default
		// that get falls back to.
		ERROR.setDefault();
	}

	public static QualificationSeverity get(IArgs args, QualificationSeverity defaultValue) {
		QualificationSeverity result = (QualificationSeverity) ArgTools.getEnumItem(args,
				META, ARG_QUALIFICATION_SEVERITY, defaultValue);
		// Reached when the arguments hold no usable level and defaultValue is null.
		if (result == null) {
			result = (QualificationSeverity) META.getDefault();
		}
		return result;
	}

	/**
	 * Numerical value representing this enum item and allow comparisons.
	 */
	private int value;
	
	public QualificationSeverity(String id, int value) {
		// The label key is built from the id, for example "QualificationSeverity.Label_warning"
		// for WARNING.
		super(id, Msg.getMessage("QualificationSeverity.Label_" + id));
		this.value = value;
	}
	
	public int getValue() {
		return value;
	}
}
