/*
 * Defines six zoom modes as named EnumItem constants, each built from its own string key. META is
 * obtained for this class through getMeta. The static block marks Current as the default, and it
 * runs only after all six constants above it are constructed.
 */
package de.obvara.viewer.model;

import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.enumeration.EnumMeta;

/**
 * This class defines a number of standard zoom settings for viewing pdf.
 * 
 */
public class EnumZoom extends EnumItem {

	protected static final String ZOOM_FITPAGE = "fitPage";

	protected static final String ZOOM_ORIGINAL = "original";

	protected static final String ZOOM_FITPAGEHORIZONTAL = "fitPageHorizontal";

	protected static final String ZOOM_FITPAGEVERTICAL = "fitPageVertical";

	protected static final String ZOOM_CURRENT = "current";

	protected static final String ZOOM_CUSTOM = "custom";

	/**
	 * Declared before the items, so getMeta runs before any EnumZoom constant is created.
	 */
	public static final EnumMeta<EnumZoom> META = getMeta(EnumZoom.class);

	public static final EnumZoom Current = new EnumZoom(ZOOM_CURRENT);

	public static final EnumZoom Custom = new EnumZoom(ZOOM_CUSTOM);

	public static final EnumZoom Original = new EnumZoom(ZOOM_ORIGINAL);

	public static final EnumZoom FitPage = new EnumZoom(ZOOM_FITPAGE);

	public static final EnumZoom FitPageHorizontal = new EnumZoom(
			ZOOM_FITPAGEHORIZONTAL);

	public static final EnumZoom FitPageVertical = new EnumZoom(
			ZOOM_FITPAGEVERTICAL);

	static {
		Current.setDefault();
	}

	/**
	 * Create an instance enumeration item with name identifier
	 * 
	 * @param name
	 */
	public EnumZoom(String name) {
		super(name);
	}

}
