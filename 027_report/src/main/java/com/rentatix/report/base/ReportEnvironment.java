/*
 * Process-wide report environment, reached through get(), that finds report model and renderer
 * factories and holds the report preferences. Both factory lists are looked up from Outlet on
 * first use and cached in fields. They are then filtered on each call: model factories by document
 * type id, renderer factories by whether their model class accepts the given class. Preferences
 * are likewise built on the first getPreferences call, and the store and restore hooks only make
 * sure they exist.
 */
package com.rentatix.report.base;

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

public class ReportEnvironment implements IPreferencesSupport,
		IPreferencesSyncher {

    /**
     * Single shared instance; get() always returns it.
     */
    private static ReportEnvironment ACTIVE = new ReportEnvironment();
	
	static private IMessageBundle Msg = com.rentatix.report.common.PACKAGE.Messages;

    public static ReportEnvironment get() {
        return ACTIVE;
    }

	private IFactory[] reportModelFactories;

	private IFactory[] reportRendererFactories;

	private IPreferences preferences;

    protected IPreferences createPreferences() {
		String prefId = getPreferencesName();
		IPreferences preferences = PreferencesFactory.get().getRoot().node(
				prefId);
		// Subclasses can seed defaults through preferencesInit, which receives the
		// DEFAULT-restricted view; here that hook does nothing.
		preferencesInit(preferences.restrict("DEFAULT"));
		return preferences;
	}

	public IFactory[] getDocumentReportModelFactories(IDocumentType documentType) {
		// Lookup runs only while the cache is null, so later calls reuse the first result and only
		// filter it.
		if (reportModelFactories == null) {
			reportModelFactories = Outlet.get().lookupFactories(
					IDocumentReportModel.class);
		}
		List list = new ArrayList();
		for (int i = 0; i < reportModelFactories.length; i++) {
			// Every factory found for IDocumentReportModel must implement
			// IDocumentReportModelFactory, or this cast throws ClassCastException.
			IDocumentReportModelFactory factory = (IDocumentReportModelFactory) reportModelFactories[i];
			if (supportsDocType(factory, documentType)) {
				list.add(factory);
			}
		}
		return (IFactory[]) list.toArray(new IFactory[list.size()]);
	}

	public final IPreferences getPreferences() {
		if (preferences == null) {
			preferences = createPreferences();
		}
		return preferences;
	}

	protected String getPreferencesName() {
		return "com.rentatix.prefs.report";
	}

	public IFactory[] getReportRendererFactories(Class<?> class1) {
		if (reportRendererFactories == null) {
			reportRendererFactories = Outlet.get().lookupFactories(
					IReportRenderer.class);
		}
		List list = new ArrayList();
		for (int i = 0; i < reportRendererFactories.length; i++) {
			IReportRendererFactory factory = (IReportRendererFactory) reportRendererFactories[i];
			if (supportsModelType(factory, class1)) {
				list.add(factory);
			}
		}
		return (IFactory[]) list.toArray(new IFactory[list.size()]);
	}

	protected void preferencesInit(IPreferences preferences) {
	}

	public void preferencesRestore() {
		getPreferences();
	}

	public void preferencesStore() {
		getPreferences();
	}

	/**
	 * Test if the model factory supports the document type.
	 */
	protected boolean supportsDocType(IDocumentReportModelFactory<?> factory,
			IDocumentType documentType) {
		IDocumentType[] supportedTypes = factory.getSupportedDocumentTypes();
		// A null array means unrestricted, so the factory matches any document type.
		if (supportedTypes == null) {
			// no information available
			return true;
		}
		for (IDocumentType supportedType : supportedTypes) {
			// Types match by id, not by object identity.
			if (supportedType.getId().equals(documentType.getId())) {
				return true;
			}
		}
		return false;
	}

	protected boolean supportsModelType(IReportRendererFactory<?, ?> factory,
			Class<?> modelType) {
		Class<?> supportedType = factory.getModelClass();
		// Unlike document types, a missing model class excludes the factory instead of matching
		// everything.
		if (supportedType == null) {
			// no information available
			return false;
		}
		// A factory for model class A also accepts any subclass of A; for example, one declaring
		// Object matches every model class.
		return supportedType.isAssignableFrom(modelType);

	}
}
