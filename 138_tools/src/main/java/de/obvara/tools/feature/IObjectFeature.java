package de.obvara.tools.feature;

/**
 * A feature objects may have (for instance an optional capability of a document viewer),
 * identified by its id.
 */
public interface IObjectFeature {

	/**
	 * ObjectFeatureRegistry keys implementations by this id, so features with equal ids share one
	 * implementation.
	 */
	public String getId();

}
