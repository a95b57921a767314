/*
 * Singleton registry that holds feature contributions in a set. Contributions arrive through
 * explicit register calls and from the XP_FEATURE_CONTRIBUTIONS extension point. Every
 * getFeatureContributions call first runs the extension installation and then returns a copy of
 * the set.
 */
package com.rentatix.application.contribution;

import de.obvara.claptz.IExtension;
import de.obvara.claptz.IExtensionPointHandler;
import de.obvara.claptz.InstrumentRegistry;
import de.obvara.claptz.InstrumentRegistryException;
import de.obvara.claptz.InstrumentTools;
import de.obvara.claptz.impl.ExtensionPointHandlerAdapter;
import de.obvara.tools.functor.Args;
import de.obvara.tools.infoset.ElementTools;
import de.obvara.tools.infoset.IElement;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FeatureContributionRegistry implements IFeatureContributionRegistry {
	private static final ILogger Log = PACKAGE.Log;

	/**
	 * Element name of a single feature contribution
	 */
	public static final String XE_FEATURECONTRIBUTION = "featurecontribution";

	/**
	 * get() hands out this single instance; no other assignment to it is shown.
	 */
	private static IFeatureContributionRegistry ACTIVE = new FeatureContributionRegistry();

	public static final IFeatureContributionRegistry get() {
		return ACTIVE;
	}

	/**
	 * Extension point for feature contributions
	 */
	public static final String XP_FEATURE_CONTRIBUTIONS = "com.rentatix.application.contribution.featurecontributions";

	/**
	 * A HashSet drops duplicates by equals and has no defined order, so the order in which
	 * FeatureContributionTools asks contributions is not fixed.
	 */
	private Set featureContributions = new HashSet();

	/**
	 * Elements named featurecontribution are created as IFeatureContribution with the extension's
	 * provider and registered; a creation failure is logged as SEVERE and that element is skipped.
	 * Other element names go to the adapter's default handling.
	 */
	private IExtensionPointHandler installer = new ExtensionPointHandlerAdapter() {
		@Override
		protected Object basicInstallInsert(IExtension extension, IElement element) {
			if (XE_FEATURECONTRIBUTION.equals(element.getName())) {
				try {
					IFeatureContribution contribution = ElementTools.createObject(element,
							IFeatureContribution.class, extension.getProvider(), Args.create());
					registerFeatureContribution(contribution);
				} catch (ObjectCreationException e) {
					log(Log, Level.SEVERE, extension, element, "error installing extension", e);
				}
				return null;
			} else {
				return super.basicInstallInsert(extension, element);
			}
		}
	};

	@Override
	public List getFeatureContributions() {
		// Installation is attempted on each call, before the copy is taken.
		registerExtensions();
		// The copy lets callers iterate while register or unregister changes the set.
		return new ArrayList(featureContributions);
	}

	protected void registerExtensions() {
		try {
			InstrumentTools.installExtensions(InstrumentRegistry.get(), XP_FEATURE_CONTRIBUTIONS, installer);
		} catch (InstrumentRegistryException e) {
			// The exception itself is not logged; contributions already in the set are still
			// returned.
			Log.log(Level.WARN, "error registering extension point '" + XP_FEATURE_CONTRIBUTIONS + "'");
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.rentatix.application.contribution.IFeatureContributionRegistry#registerFeatureContribution(com.rentatix.application.contribution.IFeatureContribution)
	 */
	@Override
	public void registerFeatureContribution(IFeatureContribution featureContribution) {
		featureContributions.add(featureContribution);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.rentatix.application.contribution.IFeatureContributionRegistry#unregisterFeatureContribution(com.rentatix.application.contribution.IFeatureContribution)
	 */
	@Override
	public void unregisterFeatureContribution(IFeatureContribution featureContribution) {
		featureContributions.remove(featureContribution);
	}

}
