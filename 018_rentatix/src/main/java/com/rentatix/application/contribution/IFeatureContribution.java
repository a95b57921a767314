/*
 * Contract for one feature contribution; answering null lets FeatureContributionTools move on to
 * the next contribution.
 */
package com.rentatix.application.contribution;

import de.obvara.processor.model.IProcessor;
import de.obvara.tools.feature.IObjectFeature;
import de.obvara.tools.feature.IObjectFeatureImpl;

public interface IFeatureContribution {

	IObjectFeatureImpl lookupFeatureImpl(IObjectFeature feature, Object context, IProcessor processor);

}
