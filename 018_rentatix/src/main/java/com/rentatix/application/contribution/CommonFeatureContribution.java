/*
 * Abstract base for feature contributions. lookupFeatureImpl first asks supportsContext whether
 * the processor is served. It then resolves a scope object, which is the application by default.
 * From that scope it fetches, or builds on first use, a feature registry cached as an attribute
 * under ATTR_FEATURES. Subclasses fill that registry by overriding declareFeatures, which runs
 * once for each scope that supports attributes.
 */
package com.rentatix.application.contribution;

import de.obvara.app.application.Application;
import de.obvara.processor.model.IProcessor;
import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.feature.IObjectFeature;
import de.obvara.tools.feature.IObjectFeatureImpl;
import de.obvara.tools.feature.IObjectFeatureRegistry;
import de.obvara.tools.feature.ObjectFeatureRegistry;

public abstract class CommonFeatureContribution implements IFeatureContribution {
	/**
	 * The key is static, so every subclass uses the same one: contributions that return the same
	 * scope object share one cached registry, filled by whichever declared first.
	 */
	protected static final Object ATTR_FEATURES = new Object();

	protected CommonFeatureContribution() {
		super();
	}

	protected void declareFeatures(IObjectFeatureRegistry registry, Object context) {
		// empty default

	}

	protected Object getFeatureScope(IObjectFeature feature, Object context, IProcessor processor) {
		/*
		 * @todo the scope of this contribution including features is application. however there may be cases where the
		 * context of the processor is the relevant scope
		 */
		return Application.get();
	}

	public final IObjectFeatureImpl lookupFeatureImpl(IObjectFeature feature, Object context, IProcessor processor) {
		if (!supportsContext(processor)) {
			return null;
		}
		IObjectFeatureRegistry myFeatures = myFeatures(getFeatureScope(feature, context, processor));
		return myFeatures.lookupFeatureImpl(feature, context);
	}

	/**
	 * The parameter receives the scope, not necessarily a processor; a scope without
	 * IAttributeSupport gets a new registry and a new declareFeatures run on every call.
	 */
	protected IObjectFeatureRegistry myFeatures(Object processor) {
		IObjectFeatureRegistry features = null;
		if (processor instanceof IAttributeSupport) {
			features = (IObjectFeatureRegistry) ((IAttributeSupport) processor).getAttribute(ATTR_FEATURES);
		}
		if (features == null) {
			features = new ObjectFeatureRegistry();
			declareFeatures(features, processor);
			if (processor instanceof IAttributeSupport) {
				((IAttributeSupport) processor).setAttribute(ATTR_FEATURES, features);
			}
		}
		return features;
	}

	/**
	 * Returning false makes lookupFeatureImpl answer null before any registry is built.
	 */
	protected boolean supportsContext(IProcessor processor) {
		// allow all by default
		return true;
	}
}
