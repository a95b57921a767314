package de.obvara.tools.presentation;

/**
 * An object that can present itself to the user with a label, a description,
 * a tip and an icon.
 */
public interface IPresentationSupport {

	/**
	 * The attribute name used in change notifications when the icon changes.
	 */
	public static final String ATTR_ICON = "icon"; //$NON-NLS-1$

	/**
	 * The attribute name used in change notifications when the label changes.
	 */
	public static final String ATTR_LABEL = "label"; //$NON-NLS-1$

	/**
	 * The attribute name used in change notifications when the tip changes.
	 */
	public static final String ATTR_TIP = "tip"; //$NON-NLS-1$

	/**
	 * A longer text describing the object.
	 * 
	 * @return the description, may be <code>null</code>
	 */
	public String getDescription();

	/**
	 * The name of the icon that shows the object.
	 * 
	 * @return the icon name, may be <code>null</code>
	 */
	public String getIconName();

	/**
	 * A short text naming the object.
	 * 
	 * @return the label, may be <code>null</code>
	 */
	public String getLabel();

	/**
	 * A tool tip text for the object.
	 * 
	 * @return the tip, may be <code>null</code>
	 */
	public String getTip();
}
