package de.obvara.security.validation;

import java.util.List;

public interface IVSModification extends IValidationState {

	/**
	 * The modification is forbidden. This level is assigned if the change level
	 * could not be evaluated.
	 */
	public static final int CHANGELEVEL_FORBIDDEN = 99;

	/**
	 * Only annotations where added or deleted.
	 */
	public static final int CHANGELEVEL_PERMITTED_ANNOTATE = 5;

	/**
	 * Only fields where filled, added or deleted. Also includes all operations
	 * of level up to fill.
	 */
	public static final int CHANGELEVEL_PERMITTED_FILL = 4;

	/**
	 * Only signatures were added or deleted. Also includes all operations of
	 * levels up to sign.
	 */
	public static final int CHANGELEVEL_PERMITTED_SIGN = 3;

	/**
	 * Only manual changes where applied. Changes that do not alter the document
	 * content should be allowed.
	 */
	public static final int CHANGELEVEL_PERMITTED_BASIC = 2;

	/**
	 * Only changes are applied in the document that are acceptable and can be
	 * completely reconstructed (e.g., Pixel changes of digital pen use).
	 */
	public static final int CHANGELEVEL_IGNORABLE = 1;

	/**
	 * The document is unchanged.
	 */
	public static final int CHANGELEVEL_UNCHANGED = 0;

	/**
	 * The change level could not be evaluated.
	 */
	public static final int CHANGELEVEL_UNDEFINED = -1;

	/**
	 * A number that describes the change level of the document. Higher levels
	 * allow for more changes.
	 */
	public int getChangeLevel();

	/**
	 * A description of changes that are present.
	 * 
	 */
	public List<IDocumentChange> getSubsequentChanges();

}
