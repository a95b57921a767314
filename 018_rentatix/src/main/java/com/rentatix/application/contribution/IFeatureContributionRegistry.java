/*
 * Holds feature contributions; FeatureContributionRegistry is the implementation shown here.
 */
package com.rentatix.application.contribution;

import java.util.List;

public interface IFeatureContributionRegistry {

	void registerFeatureContribution(IFeatureContribution featureContribution);

	void unregisterFeatureContribution(IFeatureContribution featureContribution);

	List getFeatureContributions();

}
