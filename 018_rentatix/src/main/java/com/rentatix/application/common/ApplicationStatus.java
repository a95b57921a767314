/*
 * Holds presentation data for an application mode: a label, a tooltip and an icon name set only in
 * the constructor, with two shared instances for the standard and trusted modes.
 */
package com.rentatix.application.common;

import de.obvara.tools.presentation.IPresentationSupport;

public class ApplicationStatus implements IPresentationSupport {

	public static final ApplicationStatus OK = new ApplicationStatus("OK", //$NON-NLS-1$
			"Standard mode", "icons/status_ok"); //$NON-NLS-1$ //$NON-NLS-2$

	public static final ApplicationStatus TRUSTED = new ApplicationStatus(
			"trusted", "Trusted mode", "icons/status_trusted"); //$NON-NLS-1$ //$NON-NLS-2$

	private String label;

	private String tip;

	private String iconName;

	public ApplicationStatus(String label, String tip, String iconName) {
		super();
		this.label = label;
		this.tip = tip;
		this.iconName = iconName;
	}

	/**
	 * Description and tooltip are always the same text, since this returns getTip.
	 */
	public String getDescription() {
		return getTip();
	}

	/*
	 * @see
	 * de.obvara.tools.presentation.IPresentationSupport#getIconName()
	 */
	public String getIconName() {
		return iconName;
	}

	public String getLabel() {
		return label;
	}

	public String getTip() {
		return tip;
	}
}
