/*
 * Keeps one process-wide report environment, reached through get(). It looks up report model and
 * renderer factories from the Outlet registry on first use and filters them by document type or
 * model class. Model factories match when they list no document types or one with an equal id.
 * Renderer factories match when their model class is a supertype of the requested class.
 * Preferences are built lazily on first access under a named node of the preference root.
 */
package de.obvara.report.base;

import de.obvara.document.model.IDocumentType;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.factory.Outlet;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.preferences.IPreferences;
import de.obvara.tools.preferences.IPreferencesSupport;
import de.obvara.tools.preferences.IPreferencesSyncher;
import de.obvara.tools.preferences.PreferencesFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * The environment container for report management.
 * 
 */
public class ReportEnvironment implements IPreferencesSupport,
		IPreferencesSyncher {

	/**
	 * Shared instance returned by get(); it is created when the class loads and is not replaced
	 * anywhere here.
	 */
	private static ReportEnvironment ACTIVE = new ReportEnvironment();

	private static IMessageBundle Msg = de.obvara.report.common.PACKAGE.Messages;

	public static ReportEnvironment get() {
		return ACTIVE;
	}

	/**
	 * Cached lookup results, filled on the first call of the matching getter and reused on every
	 * later call without a new lookup.
	 */
	private IFactory[] reportModelFactories;

	private IFactory[] reportRendererFactories;

	private IPreferences preferences;

	/**
	 * Creates the named node below the preference root and lets preferencesInit fill its "DEFAULT"
	 * restriction before returning the node; subclasses change the name or initial values by
	 * overriding those two hooks.
	 */
	protected IPreferences createPreferences() {
		String name = getPreferencesName();
		IPreferences root = PreferencesFactory.get().getRoot();
		IPreferences result = root.node(name);
		IPreferences defaultPreferences = result.restrict("DEFAULT");
		preferencesInit(defaultPreferences);
		return result;
	}

	/**
	 * @param docType
	 * @return All <code>DocumentReport...factories</code> for the specified
	 *         document type <code>docType</code>
	 */
	public IFactory[] getDocumentReportModelFactories(IDocumentType docType) {
		if (reportModelFactories == null) {
			reportModelFactories = Outlet.get().lookupFactories(
					IDocumentReportModel.class);
		}
		List<IDocumentReportModelFactory<?>> myReportCreatorFactories = new ArrayList<IDocumentReportModelFactory<?>>();
		for (int i = 0; i < reportModelFactories.length; i++) {
			// The cast requires every factory registered for IDocumentReportModel to implement
			// IDocumentReportModelFactory; any other would raise a ClassCastException.
			IDocumentReportModelFactory<?> reportModelFactory = (IDocumentReportModelFactory<?>) reportModelFactories[i];
			if (supportsDocType(reportModelFactory, docType)) {
				myReportCreatorFactories.add(reportModelFactory);
			}
		}
		return myReportCreatorFactories
				.toArray(new IFactory[myReportCreatorFactories.size()]);
	}

	/**
	 * Returns the cached preferences, running createPreferences only on the first call.
	 */
	public final IPreferences getPreferences() {
		if (preferences == null) {
			preferences = createPreferences();
		}
		return preferences;
	}

	protected String getPreferencesName() {
		return "com.rentatix.prefs.report"; //$NON-NLS-1$
	}

	/**
	 * @param modelType
	 * @return All <code>...rendererfactories</code> for the specified model
	 *         type <code>modelType</code>
	 */
	public IFactory[] getReportRendererFactories(Class<?> modelType) {
		if (reportRendererFactories == null) {
			reportRendererFactories = Outlet.get().lookupFactories(
					IReportRenderer.class);
		}
		List<IReportRendererFactory<?, ?>> myReportRendererFactories = new ArrayList<IReportRendererFactory<?, ?>>();
		for (int i = 0; i < reportRendererFactories.length; i++) {
			IReportRendererFactory<?, ?> reportRendererFactory = (IReportRendererFactory<?, ?>) reportRendererFactories[i];
			if (supportsModelType(reportRendererFactory, modelType)) {
				myReportRendererFactories.add(reportRendererFactory);
			}
		}
		return myReportRendererFactories
				.toArray(new IFactory[myReportRendererFactories.size()]);
	}

	protected void preferencesInit(IPreferences preferences) {
	}

	/**
	 * Restore and store only make sure the preferences exist; neither reads nor writes anything
	 * else here.
	 */
	public void preferencesRestore() {
		getPreferences();
	}

	public void preferencesStore() {
		getPreferences();
	}

	protected boolean supportsDocType(IDocumentReportModelFactory<?> reportCreatorFactory,
			IDocumentType docType) {
		IDocumentType[] supportedDocTypes = reportCreatorFactory
				.getSupportedDocumentTypes();
		// A null array means the factory supports all document types, so no id comparison happens
		// and docType is not touched.
		if (supportedDocTypes == null) {
			return true;
		}
		for (IDocumentType supportedDocType : supportedDocTypes) {
			// Types match by id string, not by identity: a factory listing a type with id "a"
			// accepts any docType whose getId() also returns "a".
			if (supportedDocType.getId().equals(docType.getId())) {
				return true;
			}
		}
		return false;
	}

	protected boolean supportsModelType(
			IReportRendererFactory<?, ?> reportRendererFactory, Class<?> modelType) {
		Class<?> rendererModelType = reportRendererFactory.getModelClass();
		// A factory without a model class is never offered, so dispatcher factories that return
		// null from getModelClass are left out here.
		if (rendererModelType == null) {
			return false;
		}
		// The check runs from the renderer's model class to the requested type: a renderer for
		// Object accepts every modelType, while one for a subclass rejects a request for its
		// superclass.
		return rendererModelType.isAssignableFrom(modelType);
	}
}
