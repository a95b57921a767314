package de.obvara.tools.feature;

/**
 * A registry of feature implementations.
 */
public interface IObjectFeatureRegistry {

	/**
	 * The implementation of <code>feature</code> for <code>context</code>, <code>null</code> if
	 * there is none.
	 */
	public IObjectFeatureImpl lookupFeatureImpl(IObjectFeature feature, Object context);

	/**
	 * Register <code>impl</code> for its feature (replacing a former implementation).
	 */
	public void registerFeatureImpl(IObjectFeatureImpl impl);

}
