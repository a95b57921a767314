/*
 * Asks each registered contribution in list order and returns the first non-null implementation,
 * or null when none answers or none is registered.
 */
package com.rentatix.application.contribution;

import de.obvara.processor.model.IProcessor;
import de.obvara.tools.feature.IObjectFeature;
import de.obvara.tools.feature.IObjectFeatureImpl;

import java.util.Iterator;
import java.util.List;

public class FeatureContributionTools {

	public static IObjectFeatureImpl lookupFeatureImpl(IObjectFeature feature, Object context, IProcessor processor) {
		List contributions = FeatureContributionRegistry.get().getFeatureContributions();
		for (Iterator iterator = contributions.iterator(); iterator.hasNext();) {
			IFeatureContribution each = (IFeatureContribution) iterator.next();
			IObjectFeatureImpl impl = each.lookupFeatureImpl(feature, context, processor);
			if (impl != null) {
				return impl;
			}
		}
		return null;
	}

}
