package de.obvara.security.validation;

import de.obvara.security.algorithm.common.AlgorithmSpec;

import java.util.List;

/**
 * The change-level constants repeat those in IVSModification with the same numbers, so both sets
 * have to stay in step.
 */
public interface IVSDigest extends IValidationState {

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

	public AlgorithmSpec getAlgorithmSpec();

	/**
	 * The name of the digest algorithm, or <code>null</code> when no algorithm is known.
	 */
	default String getAlgorithmName() {
		AlgorithmSpec spec = getAlgorithmSpec();
		if (spec == null || spec.getAlgorithm() == null) {
			return null;
		}
		return spec.getAlgorithm().getName();
	}

	/**
	 * Compared with getReferenceDigest to decide whether the signed content changed.
	 */
	public byte[] getCalculatedDigest();

	public int getChangeLevel();

	public byte[] getReferenceDigest();

	public List<IDocumentChange> getSubsequentChanges();

}
