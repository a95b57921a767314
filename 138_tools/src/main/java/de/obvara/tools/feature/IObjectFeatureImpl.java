package de.obvara.tools.feature;

/**
 * The implementation of an {@link IObjectFeature} for a context.
 */
public interface IObjectFeatureImpl {

	/**
	 * The feature implemented.
	 */
	public IObjectFeature getFeature();

}
